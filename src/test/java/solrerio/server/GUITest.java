/*
 * Exercises the GUI by dispatching synthetic mouse clicks and button actions on the AWT event
 * thread, then checking the tank system state that results. Clicks at fixed window coordinates are
 * expected to toggle the pump, the left upper valve and the right lower lamp. A Reset action is
 * expected to clear them all.
 */
package solrerio.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

import solrerio.Lamp;
import solrerio.TankType;
import solrerio.Valve;

public class GUITest {
    private final TankSystem ts = new TankSystem();

    private final GUI gui = new GUI(ts);

    private void dispatch(Component target, AWTEvent event) throws Exception {
        // invokeAndWait runs the dispatch on the event dispatch thread and blocks until it is
        // done. Assertions made afterward therefore see the updated state.
        EventQueue.invokeAndWait(() -> target.dispatchEvent(event));
    }

    private void click(int x, int y) throws Exception {
        // Builds one MOUSE_CLICKED event with click count 1 and no popup trigger, at window
        // coordinates (x, y).
        dispatch(gui, new MouseEvent(gui, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false));
    }

    @Test
    public void clicksToggleAndResetButtonResets() throws Exception {
        ts.attachGUI(gui);
        ts.attachEventServer(new EventServer());
        boolean pump = ts.isPumpRunning();
        click(200, 355);
        assertEquals(!pump, ts.isPumpRunning());

        Tank left = ts.getTank(TankType.LEFT), right = ts.getTank(TankType.RIGHT);
        boolean valve = left.isValveOpen(Valve.UPPER);
        click(100, 195);
        assertEquals(!valve, left.isValveOpen(Valve.UPPER));

        boolean lamp = right.isLampOn(Lamp.LOWER);
        click(270, 330);
        assertEquals(!lamp, right.isLampOn(Lamp.LOWER));

        ts.startPump();
        left.openValve(Valve.LOWER);
        right.turnLampOn(Lamp.UPPER);
        // Sends the Reset action to every Button in the frame rather than picking out one button.
        for (Component c : gui.getComponents())
            if (c instanceof Button)
                dispatch(c, new ActionEvent(c, ActionEvent.ACTION_PERFORMED, "Reset"));
        assertFalse(ts.isPumpRunning());
        assertFalse(left.isValveOpen(Valve.LOWER));
        assertFalse(right.isLampOn(Lamp.UPPER));
    }
}
