/*
 * Loads a named image once in setImgName and stretches it over the whole panel on every paint.
 */
package opus.ui.components;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Panel that paints the image /Images/&lt;name&gt; over its whole area. With no name it is a plain
 * panel.
 */
public class JImagePanel extends JPanel {

    private Image imagen;

    public void setImgName(String imgName) {
        // The leading slash makes the lookup start at the classpath root rather than at this
        // class's package.
        imagen = new ImageIcon(getClass().getResource("/Images/" + imgName)).getImage();
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (imagen != null) {
            // The image is drawn at the panel's current size, so it is stretched without keeping
            // its proportions.
            g.drawImage(imagen, 0, 0, getWidth(), getHeight(), this);
        }
    }
}
