/*
 * Shows a borderless window where the user picks a depot by code, either typed or chosen from a
 * help dialog, and then starts a consistency run for that depot on a background thread. The depot
 * code is checked against basicController twice. The first check runs when the code field loses
 * focus, and it fills in the description. The second runs on Confirmar, and the run starts only if
 * that lookup returns a description. The run itself is logController.setConsistencia, given the
 * depot code and the "Solo diferencias" flag; WorkerConsistencia executes it while a loading label
 * is shown and Confirmar is disabled. Both controllers are built from the params passed to the
 * constructor, and main builds sample params so the window can be started on its own.
 */
package talvirex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import opus.domain.OpusParameters;
import opus.ui.components.JImagePanel;
import opus.ui.components.JOpusText;
import opus.ui.listeners.MoveMouseListener;
import opus.ui.tools.StandardHelp;
import opus.ws.persistence.OpusBasicController;
import opus.ws.persistence.OpusLogisticaController;

/**
 * Frame without native decorations: pnlTitulo acts as the title bar, with its own minimize and
 * close buttons and a listener attached for mouse and motion events.
 */
public class ReconstructorUI extends JFrame {
    
    /**
     * Used only to build both controllers and to open the depot help dialog.
     */
    private OpusParameters params;
    /**
     * Resolves a depot code to its description. The focus handler and Confirmar both treat a null
     * result as "no such depot".
     */
    private OpusBasicController basicController;
    /**
     * Performs the consistency run; it is called only from WorkerConsistencia, off the event
     * thread.
     */
    private OpusLogisticaController logController;
    
    private JButton btnAyuDeposito;
    private JButton btnCancelar;
    private JButton btnConfirmar;
    private JCheckBox chkSoloDiferencias;
    private JButton btnMinimizar;
    private JButton btnCerrar;
    private JImagePanel jImagePanel1;
    private JImagePanel jImagePanel2;
    private JLabel jLabel1;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JLabel lblLoad;
    private JLabel lblProcesando;
    private JPanel pnlTitulo;
    /**
     * Filled from the lookup or from the help dialog. It is disabled at build time so the user
     * can't edit it, and its disabled text is black so it stays readable.
     */
    private JOpusText txtDepositoDsc;
    /**
     * Depot code the user types, capped at three characters through setMaxCharacters. Both the
     * focus handler and Confirmar read it.
     */
    private JOpusText txtDepositoId;

    /** Creates new form ReconstructorUI */
    public ReconstructorUI(OpusParameters params) throws Exception {
        // Order matters: params must be stored before initComponents2 builds the controllers from
        // it, and initComponents2 needs the components that initComponents creates.
        this.params = params;
        initComponents();
        initComponents2();
        // The window becomes visible only after both controllers exist, and the event handlers
        // call those controllers without null checks.
        this.setVisible(true);
    }
    
    private void initComponents2() throws Exception {
        // A single listener instance receives both press and motion events from the title panel,
        // so it gets the press that starts any drag as well as the moves that follow.
        MoveMouseListener mm = new MoveMouseListener(pnlTitulo);
        pnlTitulo.addMouseListener(mm);
        pnlTitulo.addMouseMotionListener(mm);

        Image icon = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/Images/cubito.png"));
        this.setIconImage(icon);

        // Runs after pack() has fixed the frame at its 500x180 preferred size, so passing null
        // centers that frame on the screen.
        this.setLocationRelativeTo(null);

        logController = new OpusLogisticaController(params);
        basicController = new OpusBasicController(params);

        // Loaded through the toolkit and given lblLoad as image observer so the animated GIF keeps
        // repainting the label once it is shown.
        ImageIcon loadin = new ImageIcon(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/Images/loading2aaa.gif")));
        lblLoad.setIcon(loadin);
        loadin.setImageObserver(lblLoad);
        lblLoad.setSize(27, 27);
        // Both loading indicators start hidden; Confirmar shows them and WorkerConsistencia.done
        // hides them again.
        lblLoad.setVisible(false);
        lblProcesando.setVisible(false);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new JPanel();
        jPanel4 = new JPanel();
        btnConfirmar = new JButton();
        btnCancelar = new JButton();
        jPanel5 = new JPanel();
        lblProcesando = new JLabel();
        lblLoad = new JLabel();
        pnlTitulo = new JPanel();
        jPanel2 = new JPanel();
        btnMinimizar = new JButton();
        btnCerrar = new JButton();
        jImagePanel2 = new JImagePanel();
        jPanel3 = new JPanel();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        jImagePanel1 = new JImagePanel();
        jLabel1 = new JLabel();
        txtDepositoId = new JOpusText();
        txtDepositoDsc = new JOpusText();
        btnAyuDeposito = new JButton();
        chkSoloDiferencias = new JCheckBox();

        // Cancelar and the custom X button call dispose directly, so this close operation applies
        // only when the window is closed by some other means.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setMinimumSize(new Dimension(500, 180));
        // No native title bar or border; pnlTitulo, added at the top of the content pane, takes
        // their place.
        setUndecorated(true);
        setPreferredSize(new Dimension(500, 180));

        jPanel1.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        jPanel1.setMinimumSize(new Dimension(500, 50));
        jPanel1.setPreferredSize(new Dimension(500, 50));
        jPanel1.setLayout(new BorderLayout());

        jPanel4.setPreferredSize(new Dimension(250, 48));
        // With a 12-pixel vertical gap, the 25-pixel buttons sit 12 pixels from the top of this
        // 48-pixel-high strip.
        jPanel4.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 12));

        btnConfirmar.setBackground(Color.black);
        btnConfirmar.setFont(new Font("Tahoma", Font.BOLD, 11));
        btnConfirmar.setForeground(Color.white);
        btnConfirmar.setText("Confirmar");
        btnConfirmar.setPreferredSize(new Dimension(90, 25));
        btnConfirmar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnConfirmarActionPerformed(evt);
            }
        });
        jPanel4.add(btnConfirmar);

        btnCancelar.setBackground(Color.black);
        btnCancelar.setFont(new Font("Tahoma", Font.BOLD, 11));
        btnCancelar.setForeground(Color.white);
        btnCancelar.setText("Cancelar");
        btnCancelar.setPreferredSize(new Dimension(90, 25));
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });
        jPanel4.add(btnCancelar);

        jPanel1.add(jPanel4, BorderLayout.LINE_END);

        jPanel5.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 12));

        lblProcesando.setText("Procesando");
        jPanel5.add(lblProcesando);
        jPanel5.add(lblLoad);

        jPanel1.add(jPanel5, BorderLayout.CENTER);

        getContentPane().add(jPanel1, BorderLayout.PAGE_END);

        pnlTitulo.setBackground(new Color(0, 0, 0));
        pnlTitulo.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        pnlTitulo.setMinimumSize(new Dimension(500, 30));
        pnlTitulo.setPreferredSize(new Dimension(500, 30));
        pnlTitulo.setLayout(new BorderLayout());

        jPanel2.setOpaque(false);
        jPanel2.setPreferredSize(new Dimension(105, 28));
        jPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 2));

        btnMinimizar.setBackground(new Color(153, 153, 153));
        btnMinimizar.setFont(new Font("Tahoma", Font.BOLD, 10));
        btnMinimizar.setText("_");
        // Not focusable, like btnCerrar below. Clicking minimize or close therefore doesn't take
        // focus from the depot code field and doesn't trigger its focus-lost lookup.
        btnMinimizar.setFocusable(false);
        btnMinimizar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnMinimizarActionPerformed(evt);
            }
        });
        jPanel2.add(btnMinimizar);

        btnCerrar.setBackground(new Color(153, 153, 153));
        btnCerrar.setFont(new Font("Tahoma", Font.BOLD, 10));
        btnCerrar.setText("X");
        btnCerrar.setFocusable(false);
        btnCerrar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCerrarActionPerformed(evt);
            }
        });
        jPanel2.add(btnCerrar);

        pnlTitulo.add(jPanel2, BorderLayout.LINE_END);

        jImagePanel2.setImgName("cuboT.png");
        jImagePanel2.setPreferredSize(new Dimension(30, 28));

        GroupLayout jImagePanel2Layout = new GroupLayout(jImagePanel2);
        jImagePanel2.setLayout(jImagePanel2Layout);
        jImagePanel2Layout.setHorizontalGroup(
            jImagePanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 30, Short.MAX_VALUE)
        );
        jImagePanel2Layout.setVerticalGroup(
            jImagePanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 28, Short.MAX_VALUE)
        );

        pnlTitulo.add(jImagePanel2, BorderLayout.LINE_START);

        jPanel3.setOpaque(false);
        FlowLayout flowLayout1 = new FlowLayout(FlowLayout.LEFT, 5, 1);
        flowLayout1.setAlignOnBaseline(true);
        jPanel3.setLayout(flowLayout1);

        jLabel6.setFont(new Font("Arial", Font.PLAIN, 24));
        jLabel6.setForeground(new Color(255, 255, 255));
        jLabel6.setText("OPUS");
        jPanel3.add(jLabel6);

        jLabel7.setFont(new Font("Arial", Font.BOLD, 22));
        jLabel7.setForeground(new Color(255, 0, 51));
        jLabel7.setText("Software");
        jPanel3.add(jLabel7);

        pnlTitulo.add(jPanel3, BorderLayout.CENTER);

        getContentPane().add(pnlTitulo, BorderLayout.PAGE_START);

        jImagePanel1.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        jImagePanel1.setMinimumSize(new Dimension(500, 100));
        jImagePanel1.setPreferredSize(new Dimension(500, 100));
        // Row 1 uses these columns: label at 0, code at 1, description across 2 and 3, help button
        // at 4. The check box sits on row 4 across columns 0 and 1. Rows 0, 2 and 3 hold nothing,
        // so the gridy values only set the order of the two rows.
        jImagePanel1.setLayout(new GridBagLayout());

        jLabel1.setText("Depósito");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(2,2, 2, 2);
        jImagePanel1.add(jLabel1, gridBagConstraints);

        txtDepositoId.setDisabledTextColor(new Color(0, 0, 0));
        txtDepositoId.setMaxCharacters(3);
        txtDepositoId.setMinimumSize(new Dimension(80, 25));
        txtDepositoId.setPreferredSize(new Dimension(80, 25));
        txtDepositoId.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtDepositoIdFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(2,2, 2, 2);
        jImagePanel1.add(txtDepositoId, gridBagConstraints);

        txtDepositoDsc.setDisabledTextColor(new Color(0, 0, 0));
        txtDepositoDsc.setEnabled(false);
        txtDepositoDsc.setMinimumSize(new Dimension(220, 25));
        txtDepositoDsc.setPreferredSize(new Dimension(220, 25));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(2,2, 2, 2);
        jImagePanel1.add(txtDepositoDsc, gridBagConstraints);

        btnAyuDeposito.setIcon(new ImageIcon(getClass().getResource("/Images/lupa.png")));
        btnAyuDeposito.setMinimumSize(new Dimension(25, 25));
        btnAyuDeposito.setPreferredSize(new Dimension(25, 25));
        btnAyuDeposito.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnAyuDepositoActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(2,2, 2, 2);
        jImagePanel1.add(btnAyuDeposito, gridBagConstraints);

        chkSoloDiferencias.setText("Solo diferencias");
        chkSoloDiferencias.setHorizontalAlignment(SwingConstants.TRAILING);
        chkSoloDiferencias.setHorizontalTextPosition(SwingConstants.LEFT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(2,2, 2, 2);
        jImagePanel1.add(chkSoloDiferencias, gridBagConstraints);

        getContentPane().add(jImagePanel1, BorderLayout.CENTER);

        // Sizes the frame from the preferred sizes, 500x180 for the frame itself, before
        // initComponents2 centers it.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnMinimizarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnMinimizarActionPerformed
        // Iconifies the undecorated frame, which has no native minimize button.
        setState(JFrame.ICONIFIED);
    }//GEN-LAST:event_btnMinimizarActionPerformed

    private void btnCerrarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCerrarActionPerformed
        // Disposes only this frame, the same as Cancelar.
        this.dispose();
    }//GEN-LAST:event_btnCerrarActionPerformed

    private void btnConfirmarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnConfirmarActionPerformed
        try {
            boolean oki = true;

            // Checked again here because the focus handler skips empty codes and cases with no
            // opposite component. The field can therefore still hold an unchecked code when
            // Confirmar is pressed.
            String desc = basicController.getDescripcionDeClave("LUG", txtDepositoId.getText(), "LUG", "0001");
            // A null description means no such depot; the run is not started and the loading
            // controls stay as they were.
            if (desc == null) {
                JOptionPane.showMessageDialog(null, "Depósito inexistente", "Atención!!!", JOptionPane.WARNING_MESSAGE);
                oki = false;
            }

            if (oki) {
                // Confirmar is disabled here, on the event thread, so a second click can't start
                // another run before this one ends.
                lblLoad.setVisible(true);
                lblProcesando.setVisible(true);
                btnConfirmar.setEnabled(false);
                // A new worker is built on each click because a SwingWorker can run only once. Its
                // fields capture the code and the check box state at the moment it is created
                // here.
                WorkerConsistencia worker = new WorkerConsistencia();
                worker.execute();
            }
        } catch (Exception ex) {
            // Lookup failures are reported here; failures of the run itself are reported by the
            // worker's done method instead.
            JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }

    }//GEN-LAST:event_btnConfirmarActionPerformed

    /**
     * Runs the consistency process off the event thread so the window keeps repainting the loading
     * GIF; done then restores the controls on the event thread.
     */
    public class WorkerConsistencia extends SwingWorker<Void, Void> {

        // Read on the event thread when btnConfirmar creates the worker: the id it has just checked.
        private final String depositoId = txtDepositoId.getText();
        /**
         * Captured together with the code, so toggling the box during a run has no effect on that
         * run.
         */
        private final boolean soloDiferencias = chkSoloDiferencias.isSelected();

        @Override
        protected Void doInBackground() throws Exception {
            // Runs on a worker thread. The worker returns no value, so done can tell success from
            // failure only through get.
            logController.setConsistencia(depositoId,soloDiferencias);
            

            return null;
        }

        @Override
        protected void done() {
            // Restored before get() so the controls come back on failure as well as on success.
            lblLoad.setVisible(false);
            lblProcesando.setVisible(false);
            btnConfirmar.setEnabled(true);
            // get() rethrows any failure from doInBackground
            try {
                get();
                JOptionPane.showMessageDialog(null, "Proceso finalizado con exito");
            } catch (Exception ex) {
                ex.printStackTrace();
                // The failure arrives wrapped in an ExecutionException, so the message shown is
                // the wrapper's, which names the original exception and its message.
                JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
            
        }
    }
    
    private void btnCancelarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        // Same as the close button: only this frame is disposed.
        this.dispose();
    }//GEN-LAST:event_btnCancelarActionPerformed

    private void txtDepositoIdFocusLost(FocusEvent evt) {//GEN-FIRST:event_txtDepositoIdFocusLost
        // Skipped when no opposite component is reported, as when focus leaves for another
        // application, and when the field is empty, so tabbing through an empty field shows no
        // warning.
        if (evt.getOppositeComponent() != null && !(this.txtDepositoId.getText().equals(""))) {
            try {
                String desc = basicController.getDescripcionDeClave("LUG", txtDepositoId.getText(), "LUG", "0001");
                if (desc != null) {
                    txtDepositoDsc.setText(desc);
                } else {
                    JOptionPane.showMessageDialog(null, "Depósito inexistente", "Atención!!!", JOptionPane.WARNING_MESSAGE);
                    // An unknown code clears both fields, so a rejected code never stays next to
                    // an old description.
                    txtDepositoId.setText("");
                    txtDepositoDsc.setText("");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }//GEN-LAST:event_txtDepositoIdFocusLost

    private void btnAyuDepositoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnAyuDepositoActionPerformed
        try {
            // Opens the depot help dialog with this frame as owner. A null result means nothing
            // was chosen, and both fields stay as they are.
            String[] clave = StandardHelp.getSelection(this, true, params, "LUG", 0, 0, "0");
            if (clave != null) {
                // The chosen code and description come back as the first two entries, so no lookup
                // is needed here.
                txtDepositoId.setText(clave[0]);
                txtDepositoDsc.setText(clave[1]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_btnAyuDepositoActionPerformed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /* If Nimbus is not available, stay with the default look and feel. */
        try {
            // Picks Nimbus when it is installed; otherwise the loop ends without a change and the
            // default look and feel stays.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // Any failure to switch is only logged, and the form still opens with the default look
            // and feel.
            Logger.getLogger(ReconstructorUI.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(ReconstructorUI.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(ReconstructorUI.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(ReconstructorUI.class.getName()).log(Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the form */
        EventQueue.invokeLater(new Runnable() {

            public void run() {

                try {
                    // Sample parameters for running this window on its own. The server address
                    // comes from the opus.servidor system property, with a fixed default when it
                    // is unset.
                    OpusParameters params = new OpusParameters(System.getProperty("opus.servidor", "203.0.113.10:8888"), "/home/paquete/", "0000", "USUARIO", "124", "99", "Jb");
                    params.setLart(4);
                    params.setArtNum(false);
                    // Exceptions from the constructor, such as during controller setup, are logged
                    // and no window appears.
                    new ReconstructorUI(params).setVisible(true);
                } catch (Exception ex) {
                    Logger.getLogger(ReconstructorUI.class.getName()).log(Level.SEVERE, null, ex);

                }
            }
        });
    }
 
}
