/*
 * Shows the rows from OpusBasicController.getClaves in a read-only two-column table and returns
 * the one the user picks. getSelection builds the dialog and shows it. When modal, setVisible
 * blocks until the dialog is disposed, so seleccion is read after the choice; when not modal, it
 * returns at once with null. Double-click, Enter and Aceptar all go through aceptar, which records
 * the row and disposes. Cancelar and closing dispose with seleccion left null.
 */
package opus.ui.tools;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import opus.domain.OpusParameters;
import opus.ws.persistence.OpusBasicController;

/**
 * Lookup dialog: lists the rows of a table from the server and lets the user choose one.
 */
public class StandardHelp extends JDialog {

    private JTable tblFilas;
    private String[] seleccion;

    private StandardHelp(JFrame padre, boolean modal, List<String[]> filas) {
        super(padre, "Ayuda", modal);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Cells refuse editing, so a double-click picks the row instead of opening an editor in
        // the cell.
        DefaultTableModel modelo = new DefaultTableModel(new Object[] {"Código", "Descripción"}, 0) {
            public boolean isCellEditable(int fila, int columna) {
                return false;
            }
        };
        for (String[] fila : filas) {
            modelo.addRow(fila);
        }
        tblFilas = new JTable(modelo);
        tblFilas.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tblFilas.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                // The first click of the double-click has already selected the row that aceptar
                // reads.
                if (evt.getClickCount() == 2) {
                    aceptar();
                }
            }
        });
        // One action serves the Aceptar button and Enter, which then chooses the row instead of
        // moving to the next one.
        AbstractAction accionAceptar = new AbstractAction("Aceptar") {
            public void actionPerformed(ActionEvent evt) {
                aceptar();
            }
        };
        tblFilas.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "aceptar");
        tblFilas.getActionMap().put("aceptar", accionAceptar);
        getContentPane().add(new JScrollPane(tblFilas), BorderLayout.CENTER);

        JPanel pnlBotones = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlBotones.add(new JButton(accionAceptar));
        JButton btnCancelar = new JButton("Cancelar");
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        pnlBotones.add(btnCancelar);
        getContentPane().add(pnlBotones, BorderLayout.PAGE_END);

        setSize(400, 300);
        setLocationRelativeTo(padre);
    }

    private void aceptar() {
        int fila = tblFilas.getSelectedRow();
        // With no row selected the dialog stays open and nothing is recorded.
        if (fila >= 0) {
            // The casts hold because every row was added from a String[].
            seleccion = new String[] {(String) tblFilas.getValueAt(fila, 0), (String) tblFilas.getValueAt(fila, 1)};
            dispose();
        }
    }

    /**
     * Shows the rows of tabla over padre. The last three values are not used here.
     *
     * @return the chosen row as {id, description}, or null when none was chosen
     */
    public static String[] getSelection(JFrame padre, boolean modal, OpusParameters params, String tabla,
            int opcion1, int opcion2, String opcion3) throws Exception {
        // The rows are fetched before the dialog is built, so a server error is thrown from here
        // and no dialog appears.
        StandardHelp ayuda = new StandardHelp(padre, modal, new OpusBasicController(params).getClaves(tabla));
        ayuda.setVisible(true);
        return ayuda.seleccion;
    }
}
