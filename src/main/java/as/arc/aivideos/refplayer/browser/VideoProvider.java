/*
 * Packs a movie's titles, two artwork URLs, stream URL and tracks into the MediaInfo a cast
 * receiver loads. It is always typed as a buffered MP4 movie.
 */
package as.arc.aivideos.refplayer.browser;

import android.net.Uri;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.common.images.WebImage;

import java.util.List;

/**
 * Builds the MediaInfo that is sent to the cast receiver.
 */
public class VideoProvider {

    public static MediaInfo buildMediaInfo(String title, String subTitle, String studio, String url,
            String imgUrl, String bigImageUrl, List<MediaTrack> tracks) {
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, title);
        metadata.putString(MediaMetadata.KEY_SUBTITLE, subTitle);
        metadata.putString(MediaMetadata.KEY_STUDIO, studio);
        // Images are added in order: imgUrl first, then bigImageUrl.
        metadata.addImage(new WebImage(Uri.parse(imgUrl)));
        metadata.addImage(new WebImage(Uri.parse(bigImageUrl)));

        // The content type is fixed at video/mp4 whatever the URL serves.
        return new MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("video/mp4")
                .setMetadata(metadata)
                .setMediaTracks(tracks)
                .build();
    }
}
