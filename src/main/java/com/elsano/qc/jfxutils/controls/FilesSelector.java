/*
 * Builds a JavaFX panel where the user collects files of one extension, with a list view beside
 * Add, Remove and Remove All buttons. The constructor lays out the controls, creates the backing
 * file list and then wires the handlers. Each handler changes two parallel lists together: the
 * File objects in selectedFiles and their bare names in the list view, so one index addresses the
 * same file in both. After each add or removal the registered FilesChangeListener objects are
 * notified, and callers read the result through getSelectedFiles and place the panel through
 * getGridPaneContainer.
 */
package com.elsano.qc.jfxutils.controls;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

public class FilesSelector
{
    // File change listeners -------------------------------------------------------------------------------------
    private final List<FilesChangeListener> filesChangeListeners;

    private GridPane gridPaneContainer;
    private ListView<String> selectedFilesListView;

    private Button addFileButton;
    private Button removeFileButton;
    private Button removeAllFilesButton;

    private final String fileFilterText;
    private final String fileFilterExtension;
    /**
     * Holds the chosen File objects in the same order as the names in selectedFilesListView;
     * removeFile depends on both lists sharing indices.
     */
    private List<File> selectedFiles;

    private final Stage parentStage;
    /**
     * Parent directory of the first file of the last non-empty selection, or null before any
     * selection or once that directory no longer exists.
     */
    private File initialFileChooserDir;

    private final int containerW;
    private final int containerH;


    public FilesSelector(Stage parentStage, String fileFilterText, String fileFilterExtension, int containerW,
                         int containerH)
    {
        this.filesChangeListeners = Collections.synchronizedList(new ArrayList<>());
        this.parentStage = parentStage;
        this.fileFilterText = fileFilterText;
        this.fileFilterExtension = fileFilterExtension;
        this.containerW = containerW;
        this.containerH = containerH;

        // Order matters: addListeners attaches handlers to controls created by initialiseUi, and
        // those handlers use the list created by initialiseNonUi.
        initialiseUi();
        initialiseNonUi();
        addListeners();
    }


    // Initialisations -------------------------------------------------------------------------------------------


    private void initialiseUi()
    {
        gridPaneContainer = new GridPane();
        gridPaneContainer.setPrefSize(containerW, containerH);
        gridPaneContainer.setMinSize(containerW, containerH);
        gridPaneContainer.setVgap(5);
        gridPaneContainer.setHgap(5);
        gridPaneContainer.setAlignment(Pos.CENTER_LEFT);

        // List view displays selected file.
        selectedFilesListView = new ListView<String>();
        selectedFilesListView.setMaxWidth(containerW - 5);
        selectedFilesListView.setMaxHeight(containerH - 5);
        selectedFilesListView.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

        Label listLabel = new Label("Selected Files");

        //
        // Initialise buttons.
        //
        int buttonW = 110;

        this.addFileButton = new Button("Add Files");
        addFileButton.setPrefWidth(buttonW);
        addFileButton.setMinWidth(buttonW);

        this.removeFileButton = new Button("Remove File");
        removeFileButton.setPrefWidth(buttonW);
        removeFileButton.setMinWidth(buttonW);

        this.removeAllFilesButton = new Button("Remove All Files");
        removeAllFilesButton.setPrefWidth(buttonW);
        removeAllFilesButton.setMinWidth(buttonW);

        VBox filesVBox = new VBox();
        filesVBox.setSpacing(5);
        filesVBox.getChildren().add(selectedFilesListView);

        // Buttons VBox holds the add and remove buttons.
        VBox buttonsVBox = new VBox();
        buttonsVBox.setSpacing(5);
        buttonsVBox.getChildren().addAll(addFileButton, removeFileButton, removeAllFilesButton);

        //
        // Add components to grid pane.
        //
        gridPaneContainer.add(listLabel, 0, 0);
        gridPaneContainer.add(filesVBox, 0, 1);
        gridPaneContainer.add(buttonsVBox, 1, 1);

        // Nothing is listed yet, so both removal buttons start disabled; addFiles enables Remove
        // All and the selection listener enables Remove.
        removeFileButton.setDisable(true);
        removeAllFilesButton.setDisable(true);
    }


    private void initialiseNonUi()
    {
        this.selectedFiles = new ArrayList<File>();
    }


    private void addListeners()
    {
        // Note following listener is only called when the selected item is changed.
        selectedFilesListView.getSelectionModel()
                             .selectedItemProperty()
                             .addListener((observable, oldValue, newValue) -> {
                                 // Removal is offered only while a row is selected.
                                 removeFileButton.setDisable(newValue == null);
                             });

        addFileButton.setOnAction(event -> {
            addFile();
        });

        removeFileButton.setOnAction(event -> {
            removeFile();
        });

        removeAllFilesButton.setOnAction(event -> {
            removeAllFiles();
        });
    }


    /**
     * Opens a multi-select chooser modal to parentStage and limited to the configured extension,
     * then hands the result to addFiles; a cancelled dialog yields null, which addFiles ignores.
     */
    private void addFile()
    {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Select " + fileFilterExtension + " Files");

        // With text "Data files" and extension "CSV" the filter reads "Data files (*.csv)" and
        // matches "*.csv", while the title keeps the extension's original case.
        String extensionFilterDescription = fileFilterText + " (*." + fileFilterExtension.toLowerCase() + ")";

        fileChooser.getExtensionFilters()
                   .add(new FileChooser.ExtensionFilter(extensionFilterDescription,
                                                        "*." + fileFilterExtension.toLowerCase()));

        // If a directory was previously selected then start the chooser there.
        if (initialFileChooserDir != null)
        {
            fileChooser.setInitialDirectory(initialFileChooserDir);
        }

        // Get the selected file and add it to the list view.
        List<File> selection = fileChooser.showOpenMultipleDialog(parentStage);
        addFiles(selection);
    }


    /**
     * Takes the FileChooser's result; package-private so tests can add files without the native
     * dialog.
     */
    void addFiles(List<File> selection)
    {
        // Null and empty selections return before any state changes, so listeners are not
        // notified.
        if ((selection != null) && (!selection.isEmpty()))
        {
            File selectedFile0 = selection.getFirst();

            // Remember the parent directory of the selected file.
            initialFileChooserDir = new File(selectedFile0.getParent());

            // If the parent directory has gone, the chooser falls back to its default start
            // directory.
            if (!initialFileChooserDir.exists())
            {
                initialFileChooserDir = null;
            }
        }
        else
        {
            // File added cancelled.
            return;
        }

        // Add selected file to list view.
        for (File selectedFile : selection)
        {
            String selectedFileName = selectedFile.getName();

            // Ensure file has not already been selected.
            if (isFileInSelectedList(selectedFile))
            {
                // An already listed path shows a blocking error and ends the loop: files earlier
                // in the selection stay added, while the duplicate and every later file are
                // dropped.
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.initOwner(parentStage);
                alert.setTitle("File Selection Error");
                String message = "The selected file " + selectedFile.getName() +
                        " already exists in the list of selected files.";
                alert.setContentText(message);
                alert.showAndWait();

                break;
            }

            // Appended to both lists in the same step to keep their indices aligned.
            selectedFiles.add(selectedFile);

            // Add the file name to the list.
            selectedFilesListView.getItems().add(selectedFileName);
        }

        this.removeAllFilesButton.setDisable(false);

        // Listeners are notified once per selection, not once per file.
        notifyRegisteredListeners();
    }


    private void removeFile()
    {
        // Remove is enabled only while a row is selected, so this index names an existing row.
        int selectedFileIndex = selectedFilesListView.getSelectionModel()
                                                     .getSelectedIndex();

        // Remove selected item from list view.
        selectedFilesListView.getItems()
                             .remove(selectedFileIndex);

        // Remove selected item from members list; it sits at the same index as in the list view.
        selectedFiles.remove(selectedFileIndex);

        // When the last file goes both removal buttons are disabled; otherwise the selection
        // listener sets Remove's state as the list view moves its selection.
        if (selectedFilesListView.getItems().isEmpty())
        {
            removeFileButton.setDisable(true);
            this.removeAllFilesButton.setDisable(true);
        }

        notifyRegisteredListeners();
    }


    private void removeAllFiles()
    {
        selectedFilesListView.getItems().clear();
        selectedFiles.clear();

        removeFileButton.setDisable(true);
        this.removeAllFilesButton.setDisable(true);

        notifyRegisteredListeners();
    }


    public void addFilesChangeListener(FilesChangeListener listener)
    {
        this.filesChangeListeners.add(listener);
    }


    private void notifyRegisteredListeners()
    {
        // Each listener's notifyChanged runs on the calling thread, which for the button handlers
        // is the JavaFX application thread.
        this.filesChangeListeners.forEach(FilesChangeListener::notifyChanged);
    }


    private boolean isFileInSelectedList(File file)
    {
        // Compares absolute paths as strings in a linear scan, so files sharing a name in
        // different directories are both allowed.
        String filePath = file.getAbsolutePath();

        for (File selectedFile : this.selectedFiles)
        {
            String selectedFilePath = selectedFile.getAbsolutePath();

            if (selectedFilePath.equals(filePath))
            {
                return true;
            }
        }

        return false;
    }


    public GridPane getGridPaneContainer()
    {
        return gridPaneContainer;
    }


    public List<File> getSelectedFiles()
    {
        // Returns the internal list itself, so it reflects later additions and removals.
        return selectedFiles;
    }
}
