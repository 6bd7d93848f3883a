// Stand-in for android-gif-drawable's GifImageView (served, but its native decoder does not
// load on this JVM). An ImageView that shows the first frame of the GIF it is given by
// setImageURI, decoded with BitmapFactory; nothing is shown when the file can't be read.
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri) {
        try {
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            setImageBitmap(BitmapFactory.decodeStream(in));
            in.close();
        } catch (IOException e) {
            setImageDrawable(null);
        }
    }
}
