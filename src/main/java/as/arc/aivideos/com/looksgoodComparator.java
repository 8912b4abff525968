package as.arc.aivideos.com;

import as.arc.aivideos.dataBase.ProcessType;
import as.arc.aivideos.item.LocalFileItem;

import java.util.Comparator;
import java.util.HashMap;

/**
 * localFolder sorts LocalFileItems by the folder order of a ProcessType: name (alphanumeric,
 * through AlphanumComparator), size or modify time; the *_asc types ascend, the others descend.
 * pq sorts picture-quality names: "Original" first, then by resolution from high to low
 * ("1080p", "720p", "480p" ...), names without a number last.
 */
public class looksgoodComparator implements Comparator {

    public enum sort_for { localFolder, pq }

    private final sort_for sortFor;
    private final ProcessType processType;
    private final AlphanumComparator alphanum =
            new AlphanumComparator(AlphanumComparator.sort_for.folder, AlphanumComparator.sort_type.sort_name_asc);

    public looksgoodComparator(sort_for sortFor, ProcessType processType) {
        this.sortFor = sortFor;
        this.processType = processType;
    }

    @Override
    public int compare(Object o1, Object o2) {
        if (sortFor == sort_for.pq) {
            return comparePq(o1.toString(), o2.toString());
        }
        LocalFileItem a = (LocalFileItem) o1;
        LocalFileItem b = (LocalFileItem) o2;
        int result;
        boolean ascending;
        switch (processType) {
            case get_folder_order_by_size:
            case get_folder_order_by_size_asc:
                result = compareLong(a.file_size, b.file_size);
                ascending = processType == ProcessType.get_folder_order_by_size_asc;
                break;
            case get_folder_order_by_date:
            case get_folder_order_by_date_asc:
                result = compareLong(a.modify_time, b.modify_time);
                ascending = processType == ProcessType.get_folder_order_by_date_asc;
                break;
            case get_folder_order_by_name:
                result = compareName(a.filename, b.filename);
                ascending = false;
                break;
            default: // get_folder_order_by_name_asc
                result = compareName(a.filename, b.filename);
                ascending = true;
                break;
        }
        return ascending ? result : -result;
    }

    private int compareName(String s1, String s2) {
        HashMap<String, Object> m1 = new HashMap<String, Object>();
        HashMap<String, Object> m2 = new HashMap<String, Object>();
        m1.put("filename", s1);
        m2.put("filename", s2);
        // AlphanumComparator keeps its mode in static fields, so set it again before each use
        alphanum.setSortType(AlphanumComparator.sort_for.folder, AlphanumComparator.sort_type.sort_name_asc);
        return alphanum.compare(m1, m2);
    }

    private static int compareLong(long x, long y) {
        return x < y ? -1 : (x == y ? 0 : 1);
    }

    private static int comparePq(String p1, String p2) {
        boolean original1 = "Original".equals(p1);
        boolean original2 = "Original".equals(p2);
        if (original1 || original2) {
            return original1 == original2 ? 0 : (original1 ? -1 : 1);
        }
        int r1 = resolution(p1);
        int r2 = resolution(p2);
        if (r1 != r2) {
            return r1 > r2 ? -1 : 1;
        }
        return p1.compareTo(p2);
    }

    /** The first number in a quality name ("720p" gives 720), or -1 if it has none. */
    private static int resolution(String pq) {
        int start = 0;
        while (start < pq.length() && !Character.isDigit(pq.charAt(start))) {
            start++;
        }
        int end = start;
        while (end < pq.length() && Character.isDigit(pq.charAt(end))) {
            end++;
        }
        if (end == start || end - start > 9) {
            return -1;
        }
        return Integer.parseInt(pq.substring(start, end));
    }
}
