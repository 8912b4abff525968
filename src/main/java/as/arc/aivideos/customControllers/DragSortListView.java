package as.arc.aivideos.customControllers;

import android.content.Context;
import android.util.AttributeSet;

import as.arc.aivideos.R;

import com.mobeta.android.dslv.DragSortController;

/**
 * The drag-sort list of the converter queue and the playlist items. Rows are dragged by their
 * R.id.img_swap handle, from the moment it is touched; the handle is only hit while it is
 * visible, so the adapters switch dragging on and off by showing or hiding it. After a drop the
 * DropListener gets the old and new positions; the list itself does not reorder its data.
 */
public class DragSortListView extends com.mobeta.android.dslv.DragSortListView {

    public interface DropListener extends com.mobeta.android.dslv.DragSortListView.DropListener {
        void drop(int from, int to);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DragSortController controller = new DragSortController(this, R.id.img_swap,
                DragSortController.ON_DOWN, DragSortController.FLING_REMOVE);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        setFloatViewManager(controller);
        setOnTouchListener(controller);
        setDragEnabled(true);
    }

    public void setDropListener(DropListener listener) {
        super.setDropListener(listener);
    }
}
