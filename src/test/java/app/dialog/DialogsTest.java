/*
 * Shows the smaller dialogs (account chooser, form, message and download) on a Robolectric
 * activity and checks views found by resource name, the toasts for refused input or failed jumps,
 * and the preference behind the message dialog's ignore box. Layout tests repeat in both
 * orientations through TestSupport.inBothOrientations and use assertShownInside to check that
 * controls are shown inside the window. The last test covers the authentication dialog when no
 * account is set.
 */
package app.dialog;

import static app.TestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.TestSupport;
import app.account.AccountHelper;
import app.account.PreferenceUtils;
import app.util.ResourceUtil;

import com.selrovan.usersdk.model.Account;
import com.selrovan.usersdk.widget.WidgetYYHFormView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private Activity activity;

    @Before
    public void setUp() {
        TestSupport.reset();
        activity = Robolectric.setupActivity(Activity.class);
    }

    private String string(String name) {
        return ResourceUtil.getString(activity, name);
    }

    @Test
    public void accountDialogListsOtherAccountsAndHandsBackTheClickedOne() {
        AccountHelper.setAccount(activity, TestSupport.account("t1", "user1", "nick1", ""));
        final AccountDialog dialog = new AccountDialog(activity);
        dialog.show();
        List<Account> accounts = new ArrayList<>(Arrays.asList(TestSupport.account("t1", "user1", "nick1", ""),
                TestSupport.account("t2", "user2", "", ""), TestSupport.account("t3", "user3", "nick3", "")));
        // updateAccounts drops the current account (t1), leaving two rows; a row shows the
        // nickname when there is one, otherwise the user name.
        dialog.updateAccounts(accounts);

        View root = dialog.getWindow().getDecorView();
        ListView list = view(root, "yyh_list_little_dialog_content");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("user2", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertEquals("nick3", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        assertEquals(View.GONE, view(root, "yyh_text_little_dialog_empty").getVisibility());

        final Account[] clicked = new Account[1];
        dialog.setOnItemClickListener((parent, v, position, id) -> clicked[0] = dialog.getAccount(position));
        // Position 1 is the second remaining row, so getAccount must index the filtered list to
        // return t3.
        list.performItemClick(null, 1, 1);
        assertEquals("t3", clicked[0].ticket);

        // Only the current account is passed, this time with no nickname, so nothing is left and
        // the empty text appears.
        dialog.updateAccounts(new ArrayList<>(Collections.singletonList(TestSupport.account("t1", "user1", "", ""))));
        assertEquals(View.VISIBLE, view(root, "yyh_text_little_dialog_empty").getVisibility());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void accountDialogShowsItsFirstThreeRowsWhole() {
        TestSupport.inBothOrientations(activity -> {
            AccountHelper.setAccount(activity, TestSupport.account("t1", "user1", "nick1", ""));
            AccountDialog dialog = new AccountDialog(activity);
            dialog.show();
            List<Account> accounts = new ArrayList<>();
            // Five accounts include t1, so four rows remain, more than the three whose full
            // visibility is checked.
            for (int i = 1; i <= 5; i++) {
                accounts.add(TestSupport.account("t" + i, "user" + i, "", ""));
            }
            dialog.updateAccounts(accounts);
            View root = dialog.getWindow().getDecorView();
            TestSupport.assertShownInside(root);
            ListView list = view(root, "yyh_list_little_dialog_content");
            for (int i = 0; i < 3; i++) {
                TestSupport.assertShownInside(list.getChildAt(i));
            }
            dialog.dismiss();
        });
    }

    @Test
    public void formDialogShowsEachModesTextsAndFields() {
        // Row mode - 1 holds the expected title and submit text for modes 1 to 5.
        String[][] texts = {
                {"yyh_title_form_bind_phone", "yyh_btn_form_confirm_bind"},
                {"yyh_title_form_bind_new_phone", "yyh_btn_form_confirm_bind"},
                {"yyh_title_form_verify_phone", "yyh_btn_form_verify_phone"},
                {"yyh_title_form_modify_password", "yyh_btn_form_confirm_modify"},
                {"yyh_title_form_set_password", "yyh_btn_form_confirm_set"}};
        // Fields that must be visible in each mode; every other name in fields must be hidden.
        String[][] shown = {
                {"yyh_edit_widget_form_phone", "yyh_edit_widget_form_captcha"},
                {"yyh_edit_widget_form_newPhone", "yyh_edit_widget_form_captcha"},
                {"yyh_edit_widget_form_phone", "yyh_edit_widget_form_captcha"},
                {"yyh_edit_widget_form_oldPassword", "yyh_edit_widget_form_newPassword"},
                {"yyh_edit_widget_form_password"}};
        List<String> fields = Arrays.asList("yyh_edit_widget_form_phone", "yyh_edit_widget_form_newPhone",
                "yyh_edit_widget_form_captcha", "yyh_edit_widget_form_oldPassword",
                "yyh_edit_widget_form_newPassword", "yyh_edit_widget_form_password");
        for (int mode = 1; mode <= 5; mode++) {
            FormDialog dialog = new FormDialog(activity, mode);
            dialog.show();
            View root = dialog.getWindow().getDecorView();
            assertEquals(string(texts[mode - 1][0]), ((TextView) view(root, "yyh_text_widget_dialog_title")).getText().toString());
            assertEquals(string(texts[mode - 1][1]), ((TextView) view(root, "yyh_button_widget_dialog_submit")).getText().toString());
            List<String> expected = Arrays.asList(shown[mode - 1]);
            for (String field : fields) {
                assertEquals("mode " + mode + " " + field, expected.contains(field),
                        view(root, field).getVisibility() == View.VISIBLE);
            }
            TextView help = view(root, "yyh_text_widget_dialog_help_qq");
            // Only mode 3 shows the help line, and its colored span starts where the prefix ends.
            assertEquals(mode == 3, help.getVisibility() == View.VISIBLE);
            if (mode == 3) {
                Spanned text = (Spanned) help.getText();
                ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
                assertEquals(string("yyh_text_help_qq_prefix").length(), text.getSpanStart(span));
                assertEquals(ResourceUtil.getColor(activity, "yyh_blue"), span.getForegroundColor());
            }
            dialog.dismiss();
        }
    }

    @Test
    public void formDialogShowsEveryControlOfEachMode() {
        TestSupport.inBothOrientations(activity -> {
            for (int mode = 1; mode <= 5; mode++) {
                FormDialog dialog = new FormDialog(activity, mode);
                dialog.show();
                TestSupport.assertShownInside(dialog.getWindow().getDecorView());
                dialog.dismiss();
            }
        });
    }

    @Test
    public void formDialogReachesTheListenerOnlyWithAValidForm() {
        final List<WidgetYYHFormView> submitted = new ArrayList<>();
        // setListener returns the dialog, so it can be chained onto the constructor.
        FormDialog dialog = new FormDialog(activity, 1).setListener((v, form) -> submitted.add(form));
        dialog.show();
        View root = dialog.getWindow().getDecorView();
        View submit = view(root, "yyh_button_widget_dialog_submit");

        // An empty phone toasts the phone hint; the number starting with 2 is then refused too,
        // and the listener is not reached.
        submit.performClick();
        assertEquals(string("yyh_hint_authentication_phone"), ShadowToast.getTextOfLatestToast());
        ((EditText) view(root, "yyh_edit_widget_form_phone")).setText("23800001001");
        submit.performClick();
        assertEquals(0, submitted.size());

        ((EditText) view(root, "yyh_edit_widget_form_phone")).setText("13800001001");
        // A valid phone with no captcha toasts the captcha hint.
        submit.performClick();
        assertEquals(string("yyh_hint_captcha_input"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, submitted.size());

        ((EditText) view(root, "yyh_edit_input_captcha")).setText("123456");
        // Only once the captcha is filled is the form passed to the listener.
        submit.performClick();
        assertEquals(1, submitted.size());

        FormDialog passwords = new FormDialog(activity, 4).setListener((v, form) -> submitted.add(form));
        passwords.show();
        View passwordRoot = passwords.getWindow().getDecorView();
        ((EditText) view(passwordRoot, "yyh_edit_widget_form_oldPassword")).setText("secret1");
        ((EditText) view(passwordRoot, "yyh_edit_widget_form_newPassword")).setText("short");
        // A 5-character new password breaks the password rule, so the hint is toasted and the
        // count stays at 1.
        view(passwordRoot, "yyh_button_widget_dialog_submit").performClick();
        assertEquals(string("yyh_hint_form_password"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, submitted.size());
    }

    @Test
    public void messageDialogShowsByValueSavesTheNoticeChoiceAndToastsADeadLink() {
        // true shows the ignore box; the content is HTML, so the bold tags are rendered and only
        // the text remains.
        MessageDialog dialog = new MessageDialog(activity, true).setTitle("公告").setContent("<b>维护</b>通知")
                .setLinkUrl("http://notice.example/page");
        dialog.show();
        View root = dialog.getWindow().getDecorView();
        TextView content = view(root, "yyh_text_message_dialog_content");
        assertEquals("维护通知", content.getText().toString());
        assertEquals("公告", ((TextView) view(root, "yyh_text_message_dialog_title")).getText().toString());
        assertEquals(View.VISIBLE, view(root, "yyh_checkbox_message_dialog_ignore").getVisibility());

        // Opening the link fails in the test environment, so the failed-jump toast is shown.
        view(root, "yyh_text_message_dialog_link").performClick();
        assertEquals(string("yyh_toast_jump_failed"), ShadowToast.getTextOfLatestToast());

        // Setters still work after show: a null or empty value hides its view.
        dialog.setTitle(null).setContent("").setLinkUrl(null);
        assertEquals(View.GONE, view(root, "yyh_text_message_dialog_title").getVisibility());
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(View.GONE, view(root, "yyh_text_message_dialog_link").getVisibility());

        ((CheckBox) view(root, "yyh_checkbox_message_dialog_ignore")).setChecked(true);
        // Closing with the box checked dismisses the dialog and writes false to the notification
        // preference.
        view(root, "yyh_layout_message_dialog_close").performClick();
        assertFalse(dialog.isShowing());
        assertFalse(PreferenceUtils.getBoolean(activity, "key_if_show_cp_notification_dialog", true));

        MessageDialog plain = new MessageDialog(activity, false);
        plain.show();
        View plainRoot = plain.getWindow().getDecorView();
        assertEquals(View.GONE, view(plainRoot, "yyh_checkbox_message_dialog_ignore").getVisibility());
        // The preference is preset to true and read with a false default, so any write by the
        // dialog without a box would show.
        PreferenceUtils.putBoolean(activity, "key_if_show_cp_notification_dialog", true);
        view(plainRoot, "yyh_layout_message_dialog_close").performClick();
        assertTrue(PreferenceUtils.getBoolean(activity, "key_if_show_cp_notification_dialog", false));
    }

    @Test
    public void messageDialogKeepsItsLinkAndBoxInsideAndScrollsLongContent() {
        StringBuilder longContent = new StringBuilder("第一行");
        for (int i = 0; i < 30; i++) {
            longContent.append("<br>更多内容");
        }
        TestSupport.inBothOrientations(activity -> {
            // content.length() > 20 tells the cases apart: the short text is 10 characters and
            // must fit, the long one with 30 breaks is 243 and must scroll.
            for (String content : new String[]{"第一行<br>第二行", longContent.toString()}) {
                MessageDialog dialog = new MessageDialog(activity, true).setTitle("公告").setContent(content)
                        .setLinkUrl("http://notice.example/page");
                dialog.show();
                View root = dialog.getWindow().getDecorView();
                TestSupport.assertShownInside(root);
                assertEquals(content.length() > 20, view(root, "yyh_text_message_dialog_content").canScrollVertically(1));
                dialog.dismiss();
            }
        });
    }

    @Test
    public void downloadDialogSetsItsTextsAndClosesWhenNoBrowserOpens() {
        DownloadDialog dialog = new DownloadDialog(activity);
        dialog.setTitle("更新");
        dialog.setMessage("有新版本");
        dialog.setSubmitText("去下载");
        dialog.show();
        View root = dialog.getWindow().getDecorView();
        assertEquals("更新", ((TextView) view(root, "yyh_text_download_dialog_title")).getText().toString());
        assertEquals("有新版本", ((TextView) view(root, "yyh_text_download_dialog_message")).getText().toString());
        TextView submit = view(root, "yyh_button_download_dialog_submit");
        assertEquals("去下载", submit.getText().toString());

        // With nothing to open the download link, the click toasts a failure and still dismisses
        // the dialog.
        submit.performClick();
        assertEquals(string("yyh_toast_download_jump_failed"), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void authenticationDialogWithoutAccountShowsNothing() {
        // After reset no account is set, so the dialog builds no content and its submit button is
        // not found.
        AuthenticationDialog dialog = new AuthenticationDialog(activity, true);
        assertNull(dialog.findViewById(ResourceUtil.getId(activity, "yyh_button_authentication_dialog_submit")));
    }
}
