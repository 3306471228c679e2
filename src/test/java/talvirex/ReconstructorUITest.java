/*
 * Opens the screen through ReconstructorUI.main once for the whole class, against its own
 * ServidorDePrueba. Each test finds widgets through buscar by type and text. Actions that open the
 * modal help dialog are posted with invokeLater and the dialog is found by polling. Other actions
 * run through invokeAndWait, and an empty invokeAndWait afterwards lets the events they queued
 * finish before the assertions.
 */
package talvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import opus.ui.components.JOpusText;
import opus.ui.tools.StandardHelp;
import opus.ws.persistence.ServidorDePrueba;

/** The screen as main opens it, against the server stand-in. */
public class ReconstructorUITest {

    @ClassRule
    public static TemporaryFolder carpeta = new TemporaryFolder();
    private static ServidorDePrueba servidor;
    private static ReconstructorUI ventana;
    private static int centroAlAbrir;

    @BeforeClass
    public static void abrir() throws Exception {
        servidor = new ServidorDePrueba(carpeta.getRoot().toPath());
        System.setProperty("opus.servidor", servidor.params.getServidor());
        ReconstructorUI.main(new String[0]);
        // An empty task run with invokeAndWait returns only after every event queued before it has
        // run, so the frame exists before it is searched for.
        EventQueue.invokeAndWait(() -> { });
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof ReconstructorUI && frame.isShowing()) {
                ventana = (ReconstructorUI) frame;
            }
        }
        // The centre is recorded at opening because the drag test may move the window first; test
        // order is not fixed.
        centroAlAbrir = ventana.getX() + ventana.getWidth() / 2;
    }

    @AfterClass
    public static void cerrar() {
        servidor.detener();
    }

    @Test
    public void abreLaVentanaCentradaConSusPartes() {
        assertTrue(ventana.isUndecorated());
        // The tolerance of 1 covers rounding when the screen or window width is odd.
        assertEquals(Toolkit.getDefaultToolkit().getScreenSize().width / 2, centroAlAbrir, 1);
        for (String texto : new String[] {"_", "X", "Confirmar", "Cancelar", "Solo diferencias"}) {
            assertTrue(texto, buscar(ventana, AbstractButton.class, b -> texto.equals(b.getText())).isShowing());
        }
        assertTrue(buscar(ventana, JLabel.class, l -> "Depósito".equals(l.getText())).isShowing());
        assertFalse(buscar(ventana, JLabel.class, l -> "Procesando".equals(l.getText())).isVisible());
        assertFalse(buscar(ventana, JCheckBox.class, c -> true).isSelected());
    }

    @Test
    public void arrastrarElTituloMueveLaVentana() throws Exception {
        // The title bar is taken as the PAGE_START component of the content pane's BorderLayout.
        Component titulo = ((BorderLayout) ventana.getContentPane().getLayout()).getLayoutComponent(BorderLayout.PAGE_START);
        Point antes = ventana.getLocation();
        EventQueue.invokeAndWait(() -> {
            // A press at screen offset (100,10) from the window and a drag to (140,40) must move
            // the window by (40,30); only the absolute coordinates match that offset.
            titulo.dispatchEvent(new MouseEvent(titulo, MouseEvent.MOUSE_PRESSED, 0, 0, 100, 10, antes.x + 100, antes.y + 10, 1, false, MouseEvent.BUTTON1));
            titulo.dispatchEvent(new MouseEvent(titulo, MouseEvent.MOUSE_DRAGGED, 0, 0, 140, 40, antes.x + 140, antes.y + 40, 0, false, MouseEvent.BUTTON1));
        });
        assertEquals(new Point(antes.x + 40, antes.y + 30), ventana.getLocation());
    }

    @Test
    public void elDepositoTomaTresCaracteres() throws Exception {
        // The enabled JOpusText is taken as the deposit code, and the disabled one as its
        // description.
        JOpusText deposito = buscar(ventana, JOpusText.class, JOpusText::isEnabled);
        EventQueue.invokeAndWait(() -> deposito.setText("0014"));
        // "0014" is cut to its first three characters.
        assertEquals("001", deposito.getText());
    }

    @Test
    public void laLupaLlenaElDepositoElegido() throws Exception {
        // The magnifier is the first button found that has an icon.
        JButton lupa = buscar(ventana, JButton.class, b -> b.getIcon() != null);
        // invokeLater is used because a modal dialog's setVisible would block invokeAndWait until
        // the dialog closed.
        EventQueue.invokeLater(lupa::doClick);
        StandardHelp ayuda = ayudaAbierta();
        JTable tabla = buscar(ayuda, JTable.class, t -> true);
        assertEquals(3, tabla.getRowCount());
        EventQueue.invokeAndWait(() -> {
            // Row index 1 is the second row, which the assertions expect to be "002", "Depósito
            // Norte".
            tabla.setRowSelectionInterval(1, 1);
            buscar(ayuda, JButton.class, b -> "Aceptar".equals(b.getText())).doClick();
        });
        EventQueue.invokeAndWait(() -> { });
        assertEquals("002", buscar(ventana, JOpusText.class, JOpusText::isEnabled).getText());
        assertEquals("Depósito Norte", buscar(ventana, JOpusText.class, t -> !t.isEnabled()).getText());

        EventQueue.invokeLater(lupa::doClick);
        StandardHelp otra = ayudaAbierta();
        // Closing through WINDOW_CLOSING disposes the dialog with no selection, so both fields
        // must keep the values from the first pick.
        EventQueue.invokeAndWait(() -> otra.dispatchEvent(new WindowEvent(otra, WindowEvent.WINDOW_CLOSING)));
        EventQueue.invokeAndWait(() -> { });
        assertEquals("002", buscar(ventana, JOpusText.class, JOpusText::isEnabled).getText());
        assertEquals("Depósito Norte", buscar(ventana, JOpusText.class, t -> !t.isEnabled()).getText());
    }

    @Test
    public void confirmarDosVecesReconstruyeUnaSolaVez() throws Exception {
        JButton confirmar = buscar(ventana, JButton.class, b -> "Confirmar".equals(b.getText()));
        // The tree lock keeps any worker the first click starts off the window until both clicks are in.
        EventQueue.invokeAndWait(() -> {
            synchronized (ventana.getTreeLock()) {
                buscar(ventana, JOpusText.class, JOpusText::isEnabled).setText("001");
                confirmar.doClick(0);
                confirmar.doClick(0);
            }
        });
        // Waits until Confirmar is enabled again, at most 100 tries of 100 ms.
        for (int intento = 0; intento < 100 && !confirmar.isEnabled(); intento++) {
            Thread.sleep(100);
        }
        // The extra half second gives a possible second request time to reach the server and
        // print.
        Thread.sleep(500);
        String salida = Files.readString(servidor.salida);
        // Splitting on the text gives 2 parts when it occurs once and 3 when it occurs twice; the
        // rest of the printed line keeps the last part non-empty.
        assertEquals(salida, 2, salida.split("STK 001 A100").length);
        // Any dialog left open after the rebuild is disposed on the event thread, so it cannot
        // stay over later tests.
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog) {
                EventQueue.invokeAndWait(w::dispose);
            }
        }
    }

    private static StandardHelp ayudaAbierta() throws InterruptedException {
        // The sleep sits in the update clause, so the first check runs at once; the search gives
        // up after about 10 s.
        for (int intento = 0; intento < 100; intento++, Thread.sleep(100)) {
            for (Window w : Window.getWindows()) {
                if (w instanceof StandardHelp && w.isShowing()) {
                    return (StandardHelp) w;
                }
            }
        }
        throw new AssertionError("no se abrió la ayuda");
    }

    /**
     * Searches depth first and returns the first match in component order, or null when there is
     * none. The condition is tested only on instances of tipo. Owned windows are not searched, so
     * a dialog must be passed in as contenedor itself.
     */
    private static <T extends JComponent> T buscar(Container contenedor, Class<T> tipo, Predicate<T> condicion) {
        for (Component c : contenedor.getComponents()) {
            if (tipo.isInstance(c) && condicion.test(tipo.cast(c))) {
                return tipo.cast(c);
            }
            if (c instanceof Container) {
                T encontrado = buscar((Container) c, tipo, condicion);
                if (encontrado != null) {
                    return encontrado;
                }
            }
        }
        return null;
    }
}
