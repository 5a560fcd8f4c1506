/*
 * Generic base that joins a single-line Swing field with the typed value contract.
 */
package de.mideno.isbs.reiser.database.dbcomponents.text;

import javax.swing.JTextField;

public abstract class AbstractDbTextField <T> extends JTextField implements DbTextComponent <T>{
    
}
