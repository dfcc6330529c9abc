/*
 * A JUnit test under Robolectric that asks the package manager for the app's launch intent and
 * builds that activity through create, start and resume. It then prints the activity's name and
 * title, every text-bearing view on its screen, and the titles of its options menu.
 */
package com.velvoro.token;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on this machine (README): opens the manifest's launcher activity in Robolectric
 * and prints what its screen shows. Run by name; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.velvoro.token");
        // The class name comes from the launch intent, so the test follows whatever activity the
        // manifest marks as launcher.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.findViewById(android.R.id.content));
        // A PopupMenu supplies an empty Menu for onCreateOptionsMenu to fill, the way the toolbar
        // would.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++)
            System.out.println("[menu] " + menu.getItem(i).getTitle());
    }

    private static void print(View view) {
        // Descends through groups depth-first, so views print in layout order. Only leaves are
        // printed.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons and text fields are TextViews too. An empty one shows its hint in
            // parentheses, such as "(Phone)".
            System.out.println("[" + view.getClass().getSimpleName() + "] "
                    + (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
        }
    }
}
