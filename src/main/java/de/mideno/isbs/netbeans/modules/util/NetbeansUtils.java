/*
 * Wraps the NetBeans FileChooserBuilder into modal save and open dialogs for a single file that
 * matches one extension filter. showSaveDialog adds the filter's first extension in two places:
 * when the approver checks whether the file already exists, and when it builds the returned file.
 * That way the overwrite prompt and the returned path name the same file. Both dialogs return a
 * FileChooserResult that pairs the chooser's answer code with the chosen file, and the file stays
 * null unless the answer is APPROVE_OPTION. A null directory key falls back to this class's
 * canonical name, so callers without their own key share one remembered directory.
 */
package de.mideno.isbs.netbeans.modules.util;

import de.stefanreiser.swing.SwingUtils;

import java.awt.Component;
import java.io.File;
import java.util.Objects;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.openide.filesystems.FileChooserBuilder;

public class NetbeansUtils {
    /**
     * Builds an approver bound to one extension. It rejects anything but exactly one selected
     * file, appends ".extension" when the path lacks it, and asks the user only if that completed
     * file already exists; for a selection "data" and extension "csv" it checks "data.csv".
     */
    private static FileChooserBuilder.SelectionApprover createFileOverwriteApprover(final String extension) {
        return new FileChooserBuilder.SelectionApprover () {
            @Override
            public boolean approve (File[] files) {
                if( files == null || files.length != 1 ) {
                    return false;
                } else {
                    String filePath = files[0].getPath();
                    // endsWith is case-sensitive, so "data.CSV" becomes "data.CSV.csv" here and in
                    // showSaveDialog alike.
                    if(! filePath.endsWith("." + extension)) {
                        filePath += "." + extension;
                    }
                    File theFile = new File(filePath);
                    if ( theFile.exists()) {
                        int selection = SwingUtils.showYesNoDialogDefaultNo(
                                "Soll die Datei " + theFile + " überschrieben werden?",
                                "Eine Datei dieses Namens existiert bereits");
                        // Only an explicit yes approves; the dialog defaults to no, and any other
                        // answer, such as closing it, rejects the selection.
                        return JOptionPane.YES_OPTION == selection;
                    } else {
                        return true;
                    }
                }
            }
        };
    }

    /**
     * Same single-file and overwrite check as createFileOverwriteApprover, but applied to the path
     * exactly as selected, with no extension added.
     */
    public static final FileChooserBuilder.SelectionApprover FILE_OVERWRITE_APPROVER
            = new FileChooserBuilder.SelectionApprover () {
                @Override
                public boolean approve (File[] files) {
                    if( files == null || files.length != 1 ) {
                        return false;
                    } else {
                        if ( files[0].exists()) {
                            int selection = SwingUtils.showYesNoDialogDefaultNo(
                                    "Soll die Datei " + files[0] + " überschrieben werden?",
                                    "Eine Datei dieses Namens existiert bereits");
                            return JOptionPane.YES_OPTION == selection;
                        } else {
                            return true;
                        }
                    }
                }
            };


    /**
     * Immutable pair returned by both dialogs: answer is the JFileChooser return code, and
     * selectedFile is null unless answer equals APPROVE_OPTION.
     */
    public static class FileChooserResult {
        public final File selectedFile;
        public final int answer;
        private FileChooserResult(File selectedFile, int answer) {
            this.selectedFile = selectedFile;
            this.answer = answer;
        }
    }


    /**
     *
     * @param parent
     * @param suggestedFile
     * @param defaultFileName used if suggestedFile is null
     * @param extensionFilter
     * @param fileChooserBuilderDirKey
     * @return a {@link NetbeansUtils.FileChooserResult}
     */
    public static FileChooserResult showSaveDialog(
            Component parent, File suggestedFile, String defaultFileName,
            FileNameExtensionFilter extensionFilter, String fileChooserBuilderDirKey) {
        // A null filter throws NullPointerException here, and only the filter's first extension is
        // used for completing names.
        String extension = Objects.requireNonNull(extensionFilter).getExtensions()[0];
        if(fileChooserBuilderDirKey == null) {
            fileChooserBuilderDirKey = NetbeansUtils.class.getCanonicalName();
        }
        JFileChooser fc = new FileChooserBuilder(fileChooserBuilderDirKey)
                .setFilesOnly(true)
                .setTitle("Speichern unter")
                .setSelectionApprover(createFileOverwriteApprover(extension))
                .setFileFilter(extensionFilter)
                .createFileChooser();
        // A suggested file takes precedence; otherwise the default or fallback name is placed in
        // the chooser's current directory, which the builder derives from the directory key.
        if(suggestedFile != null) {
            fc.setSelectedFile(suggestedFile);
        } else {
            String fileName = defaultFileName == null? "unbenannt" : defaultFileName;
            fc.setSelectedFile(new File(fc.getCurrentDirectory(), fileName));
        }
        File selectedFile = null;
        int answer = fc.showSaveDialog(parent);
        if(answer == JFileChooser.APPROVE_OPTION) {
            selectedFile = fc.getSelectedFile();
            String filePath = selectedFile.getPath();
            // Repeats the approver's extension completion, so the returned file is the one whose
            // overwrite the user confirmed.
            if(! filePath.endsWith("." + extension)) {
                filePath += "." + extension;
            }
            selectedFile = new File(filePath);
        }
        return new FileChooserResult(selectedFile, answer);
    }


    public static FileChooserResult showOpenDialog(
            Component parent, FileNameExtensionFilter extensionFilter, String fileChooserBuilderDirKey) {
        Objects.requireNonNull(extensionFilter);
        if(fileChooserBuilderDirKey == null) {
            fileChooserBuilderDirKey = NetbeansUtils.class.getCanonicalName();
        }
        JFileChooser fc = new FileChooserBuilder(fileChooserBuilderDirKey)
                .setFilesOnly(true)
                .setTitle("Öffnen")
                .setFileFilter(extensionFilter)
                .setSelectionApprover(new FileChooserBuilder.SelectionApprover () {
                    @Override
                    public boolean approve (File[] files) {
                            // isFile is false for directories and for names that do not exist, so
                            // only an existing regular file can be approved.
                            return files != null && files.length == 1 && files[0].isFile();
                    }
                })
                .createFileChooser();
        File selectedFile = null;
        int answer = fc.showOpenDialog(parent);
        if(answer == JFileChooser.APPROVE_OPTION) {
            selectedFile = fc.getSelectedFile();
        }
        return new FileChooserResult(selectedFile, answer);
    }
}
