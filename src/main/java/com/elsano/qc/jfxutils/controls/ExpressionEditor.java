/*
 * Builds a JavaFX panel for editing an expression as text, optionally with a validation section
 * and a help button, and hands it out as a single VBox. The constructor must run buildUI, then
 * initialise, then addListeners, because the other two use controls that buildUI creates. Pressing
 * Validate trims the text, strips its newlines and passes it to ExpressionHandler, which parses
 * and then validates it. The result is written to the validation text area. The starting
 * expression is shown with newlines that ExpressionHandler adds.
 */
package com.elsano.qc.jfxutils.controls;

import com.elsano.qc.channelFunctions.ExpEvaluatorType;
import com.elsano.qc.channelFunctions.ExpressionHandler;

import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Circle;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class ExpressionEditor {

  private TextArea expressionTextArea;

  private VBox vbox;

  private Button validateButton;
  private TextArea validateTextArea;

  private ExpressionEditorHelpDialog helpDialog;

  private final String initialExpression;
  /**
   * Only buildUI reads this flag, during construction, so setIncludeValidator later changes what
   * isIncludeValidator returns but does not add or remove the validation pane.
   */
  private boolean includeValidator;
  private final boolean includeHelp;
  private final ExpEvaluatorType expEvaluatorType;
  private final int controlW;

  public ExpressionEditor() {
    // The default starting text "exp=" is the same text that isExpression treats as having no
    // expression.
    this("exp=", false, false, ExpEvaluatorType.JANINO, 500);
  }

  public ExpressionEditor(String initialExpression, boolean includeValidator, boolean includeHelp, ExpEvaluatorType expEvaluatorType, int controlW) {
    this.initialExpression = initialExpression;
    this.includeValidator = includeValidator;
    this.includeHelp = includeHelp;
    this.expEvaluatorType = expEvaluatorType;
    this.controlW = controlW;
    buildUI();
    initialise();
    addListeners();
  }

  private void buildUI(){

    int prefH;
    // The validation pane adds a 100px text area plus a button, so the panel asks for 400px of
    // height instead of 250px.
    if (includeValidator){
      prefH = 400;
    } else {
      prefH = 250;
    }

    vbox = new VBox();
    vbox.setPrefWidth(controlW);
    vbox.setPrefHeight(prefH);

    //expressionTextArea
    expressionTextArea = new TextArea();
    List<String> fontNames = Font.getFontNames();
    // If Courier New is not installed, the TextArea keeps its default font.
    if (fontNames.contains("Courier New")){ // if available, change the font to be Courier New
      Font font = Font.font("Courier New", FontWeight.NORMAL, 12);
      expressionTextArea.setFont(font);
    }

    expressionTextArea.setPadding(new Insets(5));
    expressionTextArea.setWrapText(true);
    // Widths are taken from controlW. With the default 500, the expression area asks for 475px and
    // the help row and validation box ask for 480px.
    expressionTextArea.setPrefWidth(controlW-25);
    expressionTextArea.setPrefHeight(200);

    ScrollPane textAreaScrollPane = new ScrollPane();
    textAreaScrollPane.setPadding(new Insets(5, 5, 5, 5));
    textAreaScrollPane.setContent(expressionTextArea);

    TitledPane expressionTitledPane = new TitledPane("Expression", textAreaScrollPane);
    expressionTitledPane.setCollapsible(false);
    expressionTitledPane.setExpanded(true);
    expressionTitledPane.setAnimated(false);
    expressionTitledPane.setPadding(new Insets(0, 5, 5, 5));

    //helpInfo button
    Button helpButton = buildInfoButton();

    BorderPane helpBorderPane = new BorderPane();
    helpBorderPane.setPadding(new Insets(0, 5, 5, 5));
    helpBorderPane.setRight(helpButton);
    helpBorderPane.setPrefWidth(controlW-20);

    //validateButton
    validateButton = new Button("Validate");

    //validateTextArea
    validateTextArea = new TextArea();
    validateTextArea.setPadding(new Insets(5, 0, 5, 5));
    validateTextArea.setWrapText(true);
    validateTextArea.setPrefWidth(controlW-20);
    validateTextArea.setPrefHeight(100);

    //validationVBox
    VBox validationVBox = new VBox();
    validationVBox.setPadding(new Insets(5, 5, 5, 5));
    validationVBox.setPrefWidth(controlW-20);
    validationVBox.getChildren().addAll(validateButton, validateTextArea);

    TitledPane validationTitledPane = new TitledPane("Expression Validation", validationVBox);
    validationTitledPane.setCollapsible(false);
    validationTitledPane.setExpanded(true);
    validationTitledPane.setAnimated(false);
    validationTitledPane.setPadding(new Insets(0, 5, 5, 5));

    //helpDialog
    helpDialog = new ExpressionEditorHelpDialog(expEvaluatorType);

    //populate the vBox
    vbox.getChildren().add(expressionTitledPane);

    // The children are added in a fixed order: the expression pane first, then validation, then
    // the help row at the bottom.
    if (includeValidator){
      vbox.getChildren().add(validationTitledPane);
    }

    if (includeHelp){
      vbox.getChildren().add(helpBorderPane);
    }

  }

  private Button buildInfoButton() {

    Button infoButton = new Button("?"); // for an info button

    // The infoButton now needs to look like a circle
    double radius = 8;
    Circle circle = new Circle(radius);
    circle.relocate(0,0);
    double buttonWH =20; // dimensions of the button
    infoButton.setPrefWidth(buttonWH);
    infoButton.setPrefHeight(buttonWH);
    infoButton.setMaxWidth(buttonWH);
    infoButton.setMaxHeight(buttonWH);
    infoButton.setOnAction(event -> info());
    infoButton.setShape(circle);
    // setMinSize and setMaxSize replace the 20px max width and height set above with 16px (2 * 8),
    // so the 20px preferred size is clamped to a 16px circle.
    infoButton.setMinSize(2*radius, 2*radius);
    infoButton.setMaxSize(2*radius, 2*radius);
    String size = String.valueOf(2*radius);
    // radius and size are doubles, so the style reads "8.0px" and "16.0px". This matches the 16px
    // min and max set above.
    String style = "-fx-background-radius: " + radius + "px; -fx-min-width: " + size + "px; -fx-min-height: " + size + "px; -fx-max-width: " + size + "px; -fx-max-height: " + size + "px; " +
            "-fx-background-insets: 0px; -fx-padding: 0px;";
    infoButton.setStyle(style);
    infoButton.setTooltip(new Tooltip("Expression editor help"));

    return infoButton;

  }

  private void info(){
    helpDialog.show(vbox);
  }

  private void initialise(){
    // validate later strips newlines again before parsing, so the displayed line breaks never
    // reach the evaluator.
    String expressionWithNewLines = ExpressionHandler.addNewLinesToExpression(initialExpression);
    expressionTextArea.setText(expressionWithNewLines);
  }

  private void addListeners(){
    validateButton.setOnAction(event -> validate());
  }


  public VBox getVBox(){
    return vbox;
  }


  private void validate() {

    String expText = expressionTextArea.getText();
    expText = expText.trim();

    //remove new line characters from expression
    expText = ExpressionHandler.removeNewLinesFromExpression(expText);

    //parse and validate the expression
    ExpressionHandler expHandler = new ExpressionHandler(expText, expEvaluatorType);
    // Parsing must succeed before validate() is called. Each failure writes the handler's error
    // after a fixed prefix and returns, so the success message appears only when both steps pass.
    boolean parseOK = expHandler.parseExpression();

    if (!parseOK) {
      String errorMsg = expHandler.getErrorMsg();
      String failedMsg = "The expression failed validation. " + errorMsg;
      validateTextArea.setText(failedMsg);
      return;
    }

    boolean isValid = expHandler.validate();
    if (!isValid) {
      String errorMsg = expHandler.getErrorMsg();
      String failedMsg = "The expression failed validation. " + errorMsg;
      validateTextArea.setText(failedMsg);
      return;
    }

    String successMsg = "The expression passed validation";
    validateTextArea.setText(successMsg);

  }

  public ExpressionEditorHelpDialog getHelpDialog() {
    return helpDialog;
  }

  public String getExpression(){
    // Unlike validate, this returns the trimmed text with its newlines still in place.
    String expText = expressionTextArea.getText();
    expText = expText.trim();
    return expText;
  }

  public void setExpression(String expression){
    // The text is shown exactly as given, without the newline formatting that initialise applies.
    expressionTextArea.setText(expression);
  }

  public boolean isIncludeValidator() {
    return includeValidator;
  }

  public void setIncludeValidator(boolean includeValidator) {
    this.includeValidator = includeValidator;
  }

  public boolean isExpression(){
    String expression = getExpression();
    if (expression==null){
      return false;
    }
    if (expression.isEmpty()){
      return false;
    }
    // The comparison is case-sensitive and runs on trimmed text. So "  exp=  " counts as no
    // expression, but "exp= x" counts as an expression.
    if (expression.equals("exp=")){
      return false;
    }
    return true;
  }

  public void setDisable(boolean disable){
    vbox.setDisable(disable);
  }

  public void setMouseTransparent(boolean makeMouseTransparent){
    vbox.setMouseTransparent(makeMouseTransparent);
    // The controls stay visually enabled but ignore the mouse, so the lowered opacity is the only
    // visible sign.
    if (makeMouseTransparent){
      vbox.setOpacity(0.75);
    } else {
      vbox.setOpacity(1.0);
    }
  }

}
