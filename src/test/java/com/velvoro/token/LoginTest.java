/*
 * Drives LoginActivity through the AppTest helpers: an empty user, creating a user once, a wrong
 * password before and after creation, the cleanup menu item and the menu item that opens shop
 * settings. A sign-in counts as successful when SearchShop is the next started activity and the
 * login screen finishes. A refusal shows as a toast with nothing started and the screen left open.
 */
package com.velvoro.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.velvoro.token.activity.LoginActivity;
import com.velvoro.token.activity.SearchShop;
import com.velvoro.token.activity.ShopActivity;
import com.velvoro.token.util.Common;

import java.io.File;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void emptyUserIsRefused() {
        LoginActivity login = login("", false);
        assertEquals("Username cannot be empty", toast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void createdUserSignsInAndIsNotCreatedTwice() throws Exception {
        // The second argument true creates the user; false, as used below, only signs in.
        LoginActivity login = login("5550001", true);
        assertTrue(next(login) instanceof SearchShop);
        assertTrue(login.isFinishing());

        // Creating the same number again must fail and leave the screen open.
        login = login("5550001", true);
        assertEquals("Login Error: User Exists", toast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        login = login("5550001", false);
        assertTrue(next(login) instanceof SearchShop);
    }

    @Test
    public void unknownUserOrWrongPasswordIsRefused() throws Exception {
        // Signing in as a user that was never created is refused the same way as a wrong password.
        LoginActivity login = login("5550002", false);
        assertEquals("Username or password is wrong!", toast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        type(login, R.id.password, "secret");
        click(login, R.id.user_create);
        // Creating the user starts the next activity; the test then opens a fresh login screen
        // instead of following that intent.
        assertNotNull(shadowOf(login).getNextStartedActivity());
        login = start(LoginActivity.class, null);
        type(login, R.id.user, "5550002");
        // A wrong guess for an existing user starts nothing; only the password given at creation
        // reaches SearchShop.
        type(login, R.id.password, "guess");
        click(login, R.id.user_sign_in_button);
        assertNull(shadowOf(login).getNextStartedActivity());
        type(login, R.id.password, "secret");
        click(login, R.id.user_sign_in_button);
        assertTrue(next(login) instanceof SearchShop);
    }

    @Test
    public void cleanupEmptiesTheMediaFolders() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        // Five kinds of media or log, each with a plain, a TOFTP and an FTPED folder; each gets a
        // file old.jpg so the check shows that every folder is emptied.
        String[] folders = {Common.IMAGE_LOCATION, Common.IMAGE_TOFTP_LOCATION, Common.IMAGE_FTPED_LOCATION,
                Common.AUDIO_LOCATION, Common.AUDIO_TOFTP_LOCATION, Common.AUDIO_FTPED_LOCATION,
                Common.VIDEO_LOCATION, Common.VIDEO_TOFTP_LOCATION, Common.VIDEO_FTPED_LOCATION,
                Common.LOCLOG_LOCATION, Common.LOCLOG_TOFTP_LOCATION, Common.LOCLOG_FTPED_LOCATION,
                Common.LOCEVENT_LOCATION, Common.LOCEVENT_TOFTP_LOCATION, Common.LOCEVENT_FTPED_LOCATION};
        for (String folder : folders) {
            new File(folder).mkdirs();
            assertTrue(new File(folder, "old.jpg").createNewFile());
        }
        assertTrue(shadowOf(login).clickMenuItem(R.id.cleanup));
        for (String folder : folders)
            assertEquals(folder, 0, new File(folder).listFiles(File::isFile).length);
        assertEquals("Cleaned Directories.....", toast());
    }

    @Test
    public void menuOpensShopSettings() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        // The shop settings menu item works from the login screen before anyone signs in.
        assertTrue(shadowOf(login).clickMenuItem(R.id.organisation_name));
        ShopActivity shop = next(login);
        // isShown also requires every ancestor to be visible, so each listed field must really be
        // on screen.
        for (int id : new int[] {R.id.dname, R.id.dtype, R.id.dlat, R.id.dlong, R.id.cperhour, R.id.dopenhr,
                R.id.dopenmin, R.id.dclosehr, R.id.dclosemin, R.id.bstarthr, R.id.bstartmin, R.id.bendhr,
                R.id.bendmin, R.id.checkbox_monday, R.id.checkbox_sunday, R.id.sbutton, R.id.bgetloc, R.id.bfixloc})
            assertTrue(shop.findViewById(id).isShown());
    }
}
