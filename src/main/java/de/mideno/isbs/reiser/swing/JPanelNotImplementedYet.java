/*
 * Panel with a centered icon and a localized text beneath it, used as the body of a modal message
 * dialog for features that are not available. Each showNotImplementedMessage call builds a fresh
 * panel, and a non-null message replaces the bundle text.
 */
package de.mideno.isbs.reiser.swing;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.openide.util.NbBundle;

public class JPanelNotImplementedYet extends JPanel {    
    private JLabel jLabel1;
    
    public JPanelNotImplementedYet() {
        initComponents();
    }
    
    public static void showNotImplementedMessage() {
        showNotImplementedMessage(null);
    }
    
    public static void showNotImplementedMessage(String message) {
        JPanelNotImplementedYet panel = new JPanelNotImplementedYet();
        if (message != null) {
            // A null message leaves the text loaded from the resource bundle in initComponents.
            panel.jLabel1.setText(message);
        }
        JOptionPane.showMessageDialog(null, panel);    
    }
        
    
     private void initComponents() {
        jLabel1 = new JLabel(); 
        
        setLayout(new java.awt.BorderLayout());

        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setIcon(new ImageIcon(getClass().getResource("/de/mideno/isbs/resource/icons/smiley_emoticons_outofthebox.gif"))); // NOI18N
        jLabel1.setText(NbBundle.getMessage(JPanelNotImplementedYet.class, "JPanelNotImplementedYet.jLabel1.text")); // NOI18N
        // Puts the text below the icon instead of beside it.
        jLabel1.setVerticalTextPosition(SwingConstants.BOTTOM);
        add(jLabel1, BorderLayout.CENTER);
    }
}
