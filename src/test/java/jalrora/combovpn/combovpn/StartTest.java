/*
 * Checks the main screen just after the activity starts. The binder to the service holds the
 * activity as its context, and the status, connect, region and port views show their starting
 * values, with the port field disabled. It then prints the view tree under the content root to the
 * test output.
 */
package jalrora.combovpn.combovpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/** The start: MainActivity opens its main screen, bound to the service. Prints the screen. */
public class StartTest extends AppTest {
    @Test
    public void mainScreenOpensBoundToTheService() {
        assertSame(activity, activity.vpnBinder.getContext());
        assertEquals("Disconnected", text(activity, R.id.status_text));
        assertEquals("Connect", text(activity, R.id.connect_button));
        assertEquals(activity.regions[0], text(activity, R.id.region_button));
        assertEquals("8080", text(activity, R.id.port_edit));
        assertFalse(activity.findViewById(R.id.port_edit).isEnabled());
        System.out.println("Main screen:");
        print(activity.findViewById(android.R.id.content), "  ");
    }

    /**
     * Prints one line per view, depth first, indenting each level by two more spaces. Text views,
     * which include buttons and edit fields, also print their quoted text and a disabled mark.
     */
    private static void print(View view, String indent) {
        String line = indent + view.getClass().getSimpleName();
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"" + (view.isEnabled() ? "" : " (disabled)");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
