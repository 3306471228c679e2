/*
 * Moves the component's window by how far the mouse has travelled since the press. mousePressed
 * records the screen point and the window position, and mouseDragged adds the offset to that
 * position. Both need the component to be inside a window, and a drag needs a press first.
 */
package opus.ui.listeners;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Registered as mouse and mouse-motion listener of a component, a press and drag on it moves the
 * window that holds it by the drag's offset.
 */
public class MoveMouseListener extends MouseAdapter {

    private final Component componente;
    private Point inicioArrastre;
    private Point inicioVentana;

    public MoveMouseListener(Component componente) {
        this.componente = componente;
    }

    @Override
    public void mousePressed(MouseEvent evt) {
        inicioArrastre = evt.getLocationOnScreen();
        inicioVentana = SwingUtilities.getWindowAncestor(componente).getLocation();
    }

    @Override
    public void mouseDragged(MouseEvent evt) {
        Point punto = evt.getLocationOnScreen();
        Window ventana = SwingUtilities.getWindowAncestor(componente);
        // Screen coordinates stay fixed while the window moves, unlike the component's own. Window
        // at (200,100), press at (300,110) and drag to (340,140) put the window at (240,130).
        ventana.setLocation(inicioVentana.x + punto.x - inicioArrastre.x, inicioVentana.y + punto.y - inicioArrastre.y);
    }
}
