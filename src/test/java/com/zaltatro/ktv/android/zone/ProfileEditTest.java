/*
 * Edits the logged-in player's own profile in EditInformationFragment against the stub server.
 * setUp signs in a new account, waits for the login, opens the page and waits for contentView to
 * turn visible, so every test starts on a loaded page. Each test then changes a field through its
 * dialog and waits with awaitText until the page shows the saved value.
 */
package com.zaltatro.ktv.android.zone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.common.account.AccountInfo;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.app.KtvMainActivity;
import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.ktv.android.protocol.Outcome;
import com.zaltatro.ktv.android.zone.activity.EditInformationFragment;
import com.zaltatro.ktv.android.zone.adapter.BirthdayPickerDialog;
import com.zaltatro.ktv.android.zone.adapter.CityPickerDialog;

import java.util.Calendar;
import java.util.concurrent.Callable;

import ktvstub.StubEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Editing one's own profile against the stub server: each save reaches the server and the page shows it after its reload. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    private View page;

    @Before
    public void setUp() throws Exception {
        StubEnv.server();
        AccountInfo.signIn(Outcome.unique("profile"));
        KtvMainActivity activity = Robolectric.buildActivity(KtvMainActivity.class).setup().get();
        StubEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GlobalUser.getKtvUserId() == AccountInfo.getUserId();
            }
        });
        activity.startFragment(EditInformationFragment.class, null, false);
        shadowOf(Looper.getMainLooper()).idle();
        page = activity.getSupportFragmentManager().findFragmentById(R.id.ktv_fragment_container).getView();
        StubEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.findViewById(R.id.contentView).getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * Polls until the TextView with this id shows exactly the given text.
     */
    private void awaitText(final int id, final String text) throws Exception {
        StubEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) page.findViewById(id)).getText().toString());
            }
        });
    }

    @Test
    public void nicknameIsSavedOnlyWhenItKeepsTheRule() throws Exception {
        page.findViewById(R.id.edit_information_nickname_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = (EditText) dialog.findViewById(R.id.info_input);
        // The test expects "ab" to break the nickname rule, so OK must leave the dialog open.
        input.setText("ab");
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(true, dialog.isShowing());

        input.setText("新昵称abc");
        dialog.findViewById(R.id.ok).performClick();
        awaitText(R.id.edit_information_nickname_text, "新昵称abc");
        // The accepted nickname must also reach the current user held by GlobalUser.
        assertEquals("新昵称abc", GlobalUser.getCurrentUser().nickname);
    }

    @Test
    public void cityAndBirthdayComeFromThePickers() throws Exception {
        page.findViewById(R.id.ktv_edit_information_hometown_layout).performClick();
        CityPickerDialog city = (CityPickerDialog) ShadowDialog.getLatestDialog();
        // Sets city id 4403 directly on the picker; the page must then show the hometown text
        // awaited below.
        city.setCityId(4403);
        city.findViewById(R.id.ktv_zone_picker_ok).performClick();
        awaitText(R.id.ktv_edit_information_hometown_text, "广东 深圳");

        page.findViewById(R.id.ktv_edit_information_age_layout).performClick();
        BirthdayPickerDialog birthday = (BirthdayPickerDialog) ShadowDialog.getLatestDialog();
        // For a new account the picker starts at 1990-1-1.
        assertEquals("1990-1-1", birthday.getBirthday());
        birthday.setBirthday("2000-3-25");
        birthday.findViewById(R.id.ktv_zone_picker_ok).performClick();
        // The constellation text for the 25th of March must appear once the saved birthday is
        // reloaded.
        awaitText(R.id.ktv_edit_information_constellation_text, "白羊座");
        // The expected age counts whole years since the birthday: the year difference, less one
        // before the 25th of March. In the 24th year after 2000 that gives 24 from that day on and
        // 23 before it.
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - 2000;
        // Calendar.MONTH is zero-based, like Calendar.MARCH, so the comparison needs no offset.
        if (now.get(Calendar.MONTH) < Calendar.MARCH
                || (now.get(Calendar.MONTH) == Calendar.MARCH && now.get(Calendar.DAY_OF_MONTH) < 25)) {
            age--;
        }
        awaitText(R.id.ktv_edit_information_age_text, String.valueOf(age));
    }
}
