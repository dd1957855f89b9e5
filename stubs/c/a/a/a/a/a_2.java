package c.a.a.a.a;

import android.app.Activity;

/**
 * Stand-in for the app's ad manager, an ad service of unknown origin: shows no ads. b() answers
 * whether an ad is showing (never), e() is the exit dialog's "yes" and i() loads an ad: both do
 * nothing here.
 */
public class a_2 {

    public a_2(Activity activity) {
    }

    public boolean b() {
        return false;
    }

    public void e() {
    }

    public void i() {
    }
}
