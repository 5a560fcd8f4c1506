// Stand-in written for this project: replaces the maker's Swing library, which is not in this
// repository. The base class of DbTextArea and DbTextPane.
package de.stefanreiser.swing.text;

public class JTextArea extends javax.swing.JTextArea {

    private static final long serialVersionUID = 1L;
}
