/*
 * Runs as a JUnit test but asserts nothing. It parses the place property, makes that place the GPS
 * provider's last known location, and starts MyActivity. It then waits for the address text and
 * prints the address, the clock class and time, every row of CELLS and the moon sentence.
 */
package com.garnevik.watch.sunset;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the phone app in its host here: MyActivity at the place given as -Dplace=lat,lon (handed
 * to the platform location provider), then prints what the screen shows. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneApp {

    /**
     * Each row pairs a printed label with a TextView id; the rows print in this order, and the id
     * is cast back to Integer when read.
     */
    static final Object[][] CELLS = {
            {"Astronomical dawn", R.id.txtBATv}, {"Nautical dawn", R.id.txtBNTv}, {"Civil dawn", R.id.txtBCTv},
            {"Sunrise", R.id.txtSRv}, {"Solar noon", R.id.txtSTv}, {"Sunset", R.id.txtSSv},
            {"Civil dusk", R.id.txtECTv}, {"Nautical dusk", R.id.txtENTv}, {"Astronomical dusk", R.id.txtEATv},
            {"Moonrise", R.id.txtMRv}, {"Moon transit", R.id.txtMTv}, {"Moonset", R.id.txtMSv},
            {"Tomorrow's moonrise", R.id.txtMRFDv}, {"Yesterday's moonset", R.id.txtMSPDv},
    };

    @Test
    public void run() {
        // Without -Dplace the program uses 45,-120. A value without a comma fails on place[1], and
        // a non-number fails in parseDouble.
        String[] place = System.getProperty("place", "45,-120").split(",");
        TestSupport.platformGps(TestSupport.place(Double.parseDouble(place[0]), Double.parseDouble(place[1])));
        MyActivity screen = Robolectric.buildActivity(MyActivity.class).setup().get();
        // As in the tests, one second of idling lets the screen's delayed retry run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView address = (TextView) screen.findViewById(R.id.txtLocation);
        // Fails after 5 s if no address text ever appears.
        TestSupport.waitUntil("the address", () -> address.getText().length() > 0);

        System.out.println();
        System.out.println("Place:   " + place[0] + ", " + place[1]);
        System.out.println("Address: " + address.getText());
        System.out.println("Clock:   " + screen.sunClock.getClass().getSimpleName() + " at " + screen.sunClock.getTime().getTime());
        for (Object[] cell : CELLS) {
            // The label is left-aligned in a 20-character column, so the values line up.
            System.out.printf("%-20s %s%n", cell[0], ((TextView) screen.findViewById((Integer) cell[1])).getText());
        }
        System.out.println(((TextView) screen.findViewById(R.id.txtMoonP)).getText());
        System.out.println();
    }
}
