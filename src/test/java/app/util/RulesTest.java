/*
 * Checks LayoutUtils' screen-relative sizes on a 360 by 640 dp portrait screen and after a turn to
 * landscape. It also checks InputValidator's readers for the phone, name, ID card, password and
 * captcha fields, which return the trimmed text or, for bad input, null after showing that field's
 * hint string as a toast.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import app.TestSupport;

import com.selrovan.usersdk.widget.CaptchaEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class RulesTest {

    private Activity activity;

    @Before
    public void setUp() {
        TestSupport.reset();
        activity = Robolectric.setupActivity(Activity.class);
    }

    private static void assertSize(int width, int height, ViewGroup.LayoutParams params) {
        assertEquals(width, params.width);
        assertEquals(height, params.height);
    }

    @Test
    public void layoutSizesFollowTheScreenInBothOrientations() {
        // 360 x 640 dp at density 2: 720 x 1280 pixels; a non-zero fixed size (dp) replaces its ratio
        assertSize(360, 320, LayoutUtils.getLayoutParams(activity, 0.5, 0.25));
        // A width of 320/360 of 720 gives 640, and the fixed height of 260 dp at density 2 gives
        // 520 in place of the ratio.
        assertSize(640, 520, LayoutUtils.getLayoutParams(activity, 320.0 / 360, 130.0 / 360, 0, 260));
        // Here the fixed width of 320 dp gives 640, and the height ratio of 0.25 of 1280 gives
        // 320.
        assertSize(640, 320, LayoutUtils.createSizedLayoutParams(activity, 0.5, 0.25, 320, 0));

        RuntimeEnvironment.setQualifiers("+land");
        Activity landscape = Robolectric.setupActivity(Activity.class);
        // In landscape the screen is 1280 by 720, so ratios of 0.5 and 0.25 give 640 and 180.
        assertSize(640, 180, LayoutUtils.getLayoutParams(landscape, 0.5, 0.25));
        // The fixed 320 dp width gives 640, and 0.71 of 720 is 511.2, truncated to 511.
        assertSize(640, 511, LayoutUtils.getLayoutParams(landscape, 0.45, 0.71, 320, 0));
    }

    private EditText edit(String text) {
        EditText edit = new EditText(activity);
        edit.setText(text);
        return edit;
    }

    /**
     * A refusal means a null result with the hint string as the latest toast; the toast record is
     * then reset so the next check cannot see an old toast.
     */
    private void assertRefused(String hint, String value) {
        assertNull(value);
        assertEquals(ResourceUtil.getString(activity, hint), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    @Test
    public void inputValidatorTrimsGoodInputAndToastsTheHintOfBadInput() {
        // Surrounding spaces are trimmed, and 11 digits starting with 1 are accepted, while a
        // leading 2 or only ten digits are refused.
        assertEquals("13800001001", InputValidator.getPhone(edit(" 13800001001 ")));
        assertRefused("yyh_hint_authentication_phone", InputValidator.getPhone(edit("23800001001")));
        assertRefused("yyh_hint_authentication_phone", InputValidator.getPhone(edit("1380000100")));

        assertEquals("张三", InputValidator.getName(edit(" 张三 ")));
        assertRefused("yyh_hint_authentication_name", InputValidator.getName(edit("  ")));

        // ID numbers of 18 characters, with an X allowed only as the last, and of 15 digits pass,
        // while 16 digits or an X before the end fail.
        assertEquals("110101199001011234", InputValidator.getIdCard(edit("110101199001011234")));
        assertEquals("11010119900101123X", InputValidator.getIdCard(edit("11010119900101123X")));
        assertEquals("110101900101123", InputValidator.getIdCard(edit("110101900101123")));
        assertRefused("yyh_hint_authentication_idcard", InputValidator.getIdCard(edit("1101011990010112")));
        assertRefused("yyh_hint_authentication_idcard", InputValidator.getIdCard(edit("1101011990010112X4")));

        // Passwords of 6 to 16 characters pass, and 5 or 17 fail.
        assertEquals("abcdef", InputValidator.getPassword(edit("abcdef")));
        assertEquals("abcdefghijklmnop", InputValidator.getPassword(edit("abcdefghijklmnop")));
        assertRefused("yyh_hint_form_password", InputValidator.getPassword(edit("abcde")));
        assertRefused("yyh_hint_form_password", InputValidator.getPassword(edit("abcdefghijklmnopq")));

        // An empty captcha field is refused.
        CaptchaEditText captcha = new CaptchaEditText(activity, null);
        assertRefused("yyh_hint_captcha_input", InputValidator.getCaptcha(captcha));
    }
}
