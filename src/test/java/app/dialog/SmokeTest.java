package app.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import app.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void downloadDialog() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadDialog d = new DownloadDialog(a);
        d.setTitle("t");
        d.show();
        TextView t = (TextView) d.findViewById(ResourceUtil.getId(a, "yyh_text_download_dialog_title"));
        assertEquals("t", t.getText().toString());
    }
}
