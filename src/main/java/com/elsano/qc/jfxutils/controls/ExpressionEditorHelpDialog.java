/*
 * Shows a help window for the expression editor: a read-only text area with fixed guidance, then
 * reference links chosen by the evaluator type. The whole interface is built once in the
 * constructor, and the same stage is then shown and hidden as often as needed. When the type is
 * JANINO, an extra link opens a popover with a scrollable list of further functions. The caller
 * must pass a node that is already in a window to show(), and that window becomes the owner on
 * first display.
 */
package com.elsano.qc.jfxutils.controls;

import com.elsano.qc.channelFunctions.ExpEvaluatorType;
import com.elsano.qc.jfxutils.JavaFXUtilities;
import com.elsano.qc.utils.WebUtilities;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Border;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.scene.text.TextFlow;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.controlsfx.control.PopOver;

/**
 * Builds its window eagerly, so later calls only show or hide it; construct it on the JavaFX
 * application thread, because it creates a Stage.
 */
public class ExpressionEditorHelpDialog {

    /**
     * Created once in buildUI and reused by every show and hide call; it is never recreated.
     */
    private Stage stage;
    /**
     * Chosen once and final; it decides the link targets and whether the Additional Functions link
     * is added.
     */
    private final ExpEvaluatorType expEvaluatorType;

    private AnchorPane anchorPane;
    private TextArea textArea;
    /**
     * The three link fields are assigned by exactly one of the two buildLinks_ methods and must be
     * set before buildVBox adds them to the layout.
     */
    private Hyperlink constantsLink;
    private Hyperlink operatorsLink;
    private Hyperlink functionsLink;

    /**
     * Everything is built here, so after construction the dialog is ready for show() without
     * further setup.
     */
    public ExpressionEditorHelpDialog(ExpEvaluatorType expEvaluatorType) {
        this.expEvaluatorType = expEvaluatorType;
        buildUI();
    }

    /**
     * The order is fixed: buildVBox reads textArea and the three links, so they must exist first;
     * the anchorPane it creates is then needed for the Scene.
     */
    private void buildUI() {

        buildTextArea();
        buildLinks();
        buildVBox();

        Scene scene = new Scene(anchorPane);

        stage = new Stage();
        stage.setTitle("Expression Editor Help");
        stage.setScene(scene);
        // Modality can only be set before a stage is first shown, so it is fixed here at build
        // time, ahead of any show() call.
        stage.initModality(Modality.WINDOW_MODAL);
        stage.setResizable(false);
        // The close request is not consumed, so the window still closes normally; hiding it here
        // keeps the stage in the same state as hide().
        stage.setOnCloseRequest(event -> cancel());
    }

    /**
     * The preferred width of 300 fills the 320-wide VBox less its 10 + 10 padding; the height of
     * 340 leaves about 100 of the 460 for the label and links below.
     */
    private void buildTextArea() {
        textArea = new TextArea();
        textArea.setEditable(false);
        textArea.setPadding(new Insets(5));
        textArea.setWrapText(true);
        textArea.setPrefWidth(300);
        textArea.setPrefHeight(340);

        // The text is the same for every evaluator type; only the links further down change with
        // expEvaluatorType.
        String text = "Overview\n\n";

        text +=
            "The expression editor allows a mathematical expression to be defined that is applied to " +
            "channel data. The expression is written in the Java programming language syntax, but if " +
            "you are unfamiliar with Java this is not important as expressions are written in a form " +
            "that closely resembles how they would be written by hand.\n\n";

        text +=
            "Channels are uniquely defined by both a channel name and group name, such as (+3.3V,Voltage) " +
            "or (+3.3V,Current). These are cumbersome to use in an expression and so are mapped to the " +
            "more manageable names of ch0, ch1, and so on. This mapping is displayed alongside the editor " +
            "to aid writing your expression.\n\n";

        text += "Single Expression\n\n";

        text +=
            "The following expression sums the 5V and 12V power channels for a PPM+:\n\n";

        text += "exp=ch0+ch1\n\n";

        text +=
            "where it is assumed source channel ch0 has been set to 5V/Power and ch1 set to 12V/Power.\n\n";

        text +=
            "The expression must start with \"exp=\" to indicate your final expression. As can be " +
            "seen from the example, expressions are similar to those expressed by hand.\n\n";

        text +=
            "Care needs to be exercised when using integer and floating-point values. For example, " +
            "the following two expressions are not the same:\n\n";

        text += "exp=(1/2)*ch0\n";
        text += "exp=(1.0/2.0)*ch0\n\n";

        text +=
            "In the first case (1/2) is an integer division resulting in 0, whereas in the second " +
            "case (1.0/2.0) is a floating-point division equal to 0.5.\n\n";

        text +=
            "An expression can contain both constants and functions; links to both are provided " +
            "below. The supported operators, constants and functions are all of the ones provided " +
            "by the Java language and Math class such as PI, sin(), cos(), sqrt(), etc. In addition " +
            "to these are a few additional functions not provided by the Java language such as frac() " +
            "and sgn(), as well as the channel functions such as rms(), sawtoothWave(), etc. For example:\n\n";

        text += "exp=ch0+sqrt(ch1)\n\n";

        text += "Sub-Expressions\n\n";

        text +=
            "The above examples consisted of a single expression, but sub-expressions are also " +
            "supported. For example, the following illustrates a single expression dividing " +
            "ch0 by 2:\n\n";

        text += "exp=ch0/2\n\n";

        text +=
            "whereas the following illustrates an expression with a sub-expression called \"a\":\n\n";

        text += "a=ch0-ch1;\n";
        text += "exp=a*ch2\n\n";

        text +=
            "The use of sub-expressions helps breakdown long complicated expressions.\n\n";

        text +=
            "The resultant expression must be of the form \"exp=\" on the left hand side of the = " +
            "sign. In the case of one or more sub-expressions, each must end with a semi-colon (;) " +
            "to indicate it is in a standalone sub-expression. Within the \"Expression\" editor " +
            "semi-colons are replaced by new lines to facilitate editing but re-inserted when saved.\n\n";

        text += "Expression Validation\n\n";

        text +=
            "The \"Expression Validation\" section provides a way of validating your expression " +
            "before saving it and making a recording. If a parsing exception is detected then the " +
            "reason will be shown in the text area.";

        // The text is set once; because the area is not editable, the user can select and copy it
        // but cannot change it.
        textArea.setText(text);
    }

    /**
     * Any value other than EVAL_EX takes the Java branch, and so does a null type, because
     * comparing null with == is simply false.
     */
    private void buildLinks() {
        if( expEvaluatorType == ExpEvaluatorType.EVAL_EX) {
            buildLinks_eval_ex();
        } else {
            buildLinks_java();
        }
        // Applied after either branch, so both link sets get the same borderless look.
        constantsLink.setBorder(Border.EMPTY);
        operatorsLink.setBorder(Border.EMPTY);
        functionsLink.setBorder(Border.EMPTY);
    }

    /**
     * Each link hands a fixed reference address for the EVAL_EX evaluator to
     * WebUtilities.startBrowser when it is clicked.
     */
    private void buildLinks_eval_ex() {

        operatorsLink = new Hyperlink("Operators");
        operatorsLink.setOnAction(event -> WebUtilities.startBrowser("https://ezylang.github.io/EvalEx/references/operators.html"));

        constantsLink = new Hyperlink("Constants");
        constantsLink.setOnAction(event -> WebUtilities.startBrowser("https://ezylang.github.io/EvalEx/references/constants.html"));

        functionsLink = new Hyperlink("Functions");
        functionsLink.setOnAction(event -> WebUtilities.startBrowser("https://ezylang.github.io/EvalEx/references/functions.html"));

    }

    /**
     * The operators link opens a Java language tutorial page, and the constants and functions
     * links both open the Java Math class documentation, since that class holds both.
     */
    private void buildLinks_java() {

        operatorsLink = new Hyperlink("Operators");
        operatorsLink.setOnAction(event -> WebUtilities.startBrowser("https://docs.oracle.com/javase/tutorial/java/nutsandbolts/operators.html"));

        constantsLink = new Hyperlink("Constants");
        constantsLink.setOnAction(event -> WebUtilities.startBrowser("https://docs.oracle.com/en/java/javase/26/docs/api/java.base/java/lang/Math.html"));

        functionsLink = new Hyperlink("Functions");
        functionsLink.setOnAction(event -> WebUtilities.startBrowser("https://docs.oracle.com/en/java/javase/26/docs/api/java.base/java/lang/Math.html"));
    }

    /**
     * Children are added in display order, top to bottom: text area, References label, Constants,
     * Operators, Functions, and then the optional Additional Functions link.
     */
    private void buildVBox() {
        double prefW = 320;
        double prefH = 460;

        anchorPane = new AnchorPane();
        anchorPane.setPrefWidth(prefW);
        anchorPane.setPrefHeight(prefH);

        VBox popOverVBox = new VBox();
        popOverVBox.setPadding(new Insets(10, 10, 10, 10));
        popOverVBox.setPrefWidth(prefW);
        popOverVBox.setPrefHeight(prefH);

        popOverVBox.getChildren().add(textArea);

        Label referencesLabel = new Label("References");
        // The top inset of 10 separates the label from the text area above it.
        referencesLabel.setPadding((new Insets(10,0,0,0)));
        popOverVBox.getChildren().add(referencesLabel);

        popOverVBox.getChildren().add(constantsLink);
        popOverVBox.getChildren().add(operatorsLink);
        popOverVBox.getChildren().add(functionsLink);

        // Only the JANINO type gets this link, because only in that case are the extra functions
        // described in the popup offered.
        if( expEvaluatorType == ExpEvaluatorType.JANINO) {
            // The popup is built once here and captured by the click handler, so every click
            // reuses the same popover instead of building a new one.
            AdditionalFunctionsPopup additionalFunctionsPopup = new AdditionalFunctionsPopup();
            Hyperlink additionalFunctionsLink = new Hyperlink("Additional Functions");
            // The link itself is passed as the owner, so the popover opens next to the link that
            // was clicked.
            additionalFunctionsLink.setOnAction(event -> additionalFunctionsPopup.show(additionalFunctionsLink));
            popOverVBox.getChildren().add(additionalFunctionsLink);
        }
        anchorPane.getChildren().add(popOverVBox);
    }

    /**
     * Serves as the close-request handler; it hides the stage, just as hide() does.
     */
    private void cancel() {
        stage.hide();
    }

    /**
     * Only hides the stage; the dialog can be shown again later with show().
     */
    public void hide() {
        stage.hide();
    }

    public void show(Node ownerNode) {
        // The owner is set once, before the first showing; without one the window is not modal.
        if (stage.getOwner() == null) {
            // initOwner throws if called once the stage has been shown, hence the null check; the
            // first owner's window stays the owner for every later call, even when a node in
            // another window is passed. ownerNode must already be in a scene, or getScene()
            // returns null and this throws a NullPointerException.
            stage.initOwner(ownerNode.getScene().getWindow());
        }
        stage.show();
        // Positioning runs after show(), so it works on a stage that is already visible.
        JavaFXUtilities.positionAlongsideOwner(stage, ownerNode);
    }

    /**
     * A static nested class with no access to the outer dialog's fields; it wraps a ControlsFX
     * PopOver whose content is a scrollable TextFlow.
     */
    private static class AdditionalFunctionsPopup {

        private PopOver popOver;
        private AnchorPane anchorPane;
        private TextFlow textFlow;

        public AdditionalFunctionsPopup() {
            buildUI();
        }

        /**
         * buildPopOverVBox puts textFlow into a ScrollPane and creates anchorPane, so
         * buildTextFlow must run first, and the PopOver can only be created after both.
         */
        private void buildUI()     {

            buildTextFlow();
            buildPopOverVBox();

            popOver = new PopOver(anchorPane);
            popOver.setTitle("Additional Functions Info");
            popOver.setHeaderAlwaysVisible(true);
            // Shows without animation, closes on Escape or a click outside, and can be dragged off
            // as a separate window; the arrow sits on the popover's bottom-left edge.
            popOver.setAnimated(false);
            popOver.setHideOnEscape(true);
            popOver.setDetachable(true);
            popOver.setArrowLocation(PopOver.ArrowLocation.BOTTOM_LEFT);
            popOver.setAutoHide(true);
        }

        /**
         * TextFlow lays its Text nodes inline, so each string carries its own "\n" or "\n\n" to
         * end a line or leave a blank line; the width of 440 is the 460-wide pane less its 10 + 10
         * padding.
         */
        private void buildTextFlow() {

            textFlow = new TextFlow();
            textFlow.setTextAlignment(TextAlignment.JUSTIFY);
            textFlow.setPadding(new Insets(10,24,0,10));
            textFlow.setPrefWidth(440);
            textFlow.setPrefHeight(440);

            textFlow.getChildren().add(sectionHeaderText("Additional Functions\n\n"));

            textFlow.getChildren().add(descriptionText(
                "In addition to the standard functions, the following functions are supported.\n\n"));

            textFlow.getChildren().add(sectionHeaderText("Mathematical Functions\n\n"));

            textFlow.getChildren().add(functionText("frac(x)\n"));
            textFlow.getChildren().add(descriptionText("Returns the fractional part of x.\n"));
            textFlow.getChildren().add(descriptionText("frac(x)=x-floor(x) if x>=0 and x-ceil(x) if x<0\n\n"));

            textFlow.getChildren().add(functionText("kDelta(i, j)\n"));
            textFlow.getChildren().add(descriptionText("The Kronecker delta function of (i,j).\n"));
            textFlow.getChildren().add(descriptionText("kDelta(i,j) returns 1 if i=j and 0 if i!=j\n\n"));

            textFlow.getChildren().add(functionText("sgn(x)\n"));
            textFlow.getChildren().add(descriptionText("Returns the sign of x.\n"));
            textFlow.getChildren().add(descriptionText("sgn(x) returns -1 if x<0, 0 if x=0, else 1 if x>0\n\n"));

            textFlow.getChildren().add(functionText("unitStep(x)\n"));
            textFlow.getChildren().add(descriptionText("The unit step or heaviside function.\n"));
            textFlow.getChildren().add(descriptionText("unitStep(x) returns 0 if x<0, 1 if x>0 and 0.5 if x=0\n\n"));

            textFlow.getChildren().add(sectionHeaderText("Channel Functions\n\n"));

            textFlow.getChildren().add(descriptionText("average(), freq(), phase() and rms() are window-time functions defined by sampleTime and windowTime arguments.\n\n"));

            textFlow.getChildren().add(descriptionText("sampleTime and windowTime are both times and specified by a value-unit pair. Supported time units are nS, uS, mS and S denoting nano-seconds, micro-seconds, milli-seconds and seconds respectively. For example; 125uS, 100mS or 1S.\n\n"));

            textFlow.getChildren().add(descriptionText("dependentChannel specifies the key of the dependent/source channel. For example; for source channels ch0, ch1, etc then dependentChannel=ch0 indicates ch0.\n\n"));

            textFlow.getChildren().add(functionText("average(dependentChannel, sampleTime, windowTime)\n"));
            textFlow.getChildren().add(descriptionText("Calculates the windowed average of a channel having the specified source/dependent channel; eg average(ch0,125uS,100mS).\n\n"));

            textFlow.getChildren().add(functionText("freq(dependentChannel, sampleTime, windowTime)\n"));
            textFlow.getChildren().add(descriptionText("Calculates the frequency of a channel having the specified source/dependent channel; eg freq(ch0,125uS,100mS).\n\n"));

            textFlow.getChildren().add(functionText("phase(dependentChannel1, dependentChannel2, sampleTime, windowTime)\n"));
            textFlow.getChildren().add(descriptionText("Calculates the difference in phase, expressed in degrees, between the two source channels; eg phase(ch0,ch1,125uS,100mS).\n\n"));

            textFlow.getChildren().add(functionText("rms(dependentChannel, sampleTime, windowTime)\n"));
            textFlow.getChildren().add(descriptionText("Calculates the Root Mean Square (RMS) of a channel having the specified source/dependent channel; eg rms(ch0,125uS,100mS).\n\n"));

            textFlow.getChildren().add(sectionHeaderText("Ideal Channel Functions\n\n"));

            textFlow.getChildren().add(descriptionText("This set of functions define ideal signals and do not require a dependent/source channel. They are provided for reasons of comparison.\n\n"));

            textFlow.getChildren().add(functionText("sawtoothWave(id, sampleTime, period, amplitude, offset)\n"));
            textFlow.getChildren().add(functionText("sineWave(id, sampleTime, period, amplitude, offset)\n"));
            textFlow.getChildren().add(functionText("squareWave(id, sampleTime, period, amplitude, offset)\n"));
            textFlow.getChildren().add(functionText("triangleWave(id, sampleTime, period, amplitude, offset)\n\n"));

            textFlow.getChildren().add(descriptionText("sawtoothWave() generates a saw-tooth signal, sineWave() a sine wave signal, squareWave() a square wave signal and triangleWave() a triangle wave signal.\n\n"));

            textFlow.getChildren().add(descriptionText("id is a unique integer ID for the channel, sampleTime denotes the sample time, period specifies the period, amplitude is an integer that defines the signal amplitude and offset specifies the offset from the start of the signal.\n\n"));

            textFlow.getChildren().add(descriptionText("sampleTime, period and offset are all times and specified by a value-unit pair. Supported time units are nS, uS, mS and S denoting nano-seconds, micro-seconds, milli-seconds and seconds respectively. For example; 125uS, 100mS or 1S.\n\n"));

            textFlow.getChildren().add(descriptionText("As an example, the following expression defines a square wave with ID equal to 0, sample time 125uS, period 100mS, amplitude 100 and offset 0mS:\n\n"));
            textFlow.getChildren().add(descriptionText("exp=squareWave(0,125uS,100mS,100,0mS)\n"));
        }

        /**
         * Section headers are bold at size 13, one point larger than the function signatures and
         * descriptions.
         */
        private Text sectionHeaderText(String header) {
            Text t = new Text(header);
            t.setFont(Font.font("Helvetica", FontWeight.BOLD, 13));
            return t;
        }

        /**
         * Function signatures are bold at size 12, which sets them apart from the plain size-12
         * descriptions that follow.
         */
        private Text functionText(String function) {
            Text t = new Text(function);
            t.setFont(Font.font("Helvetica", FontWeight.BOLD, 12));
            return t;
        }

        /**
         * Plain weight at size 12, used for all explanatory text and examples.
         */
        private Text descriptionText(String text) {
            Text t = new Text(text);
            t.setFont(Font.font("Helvetica", FontWeight.NORMAL, 12));
            return t;
        }

        /**
         * The text flow is taller than the space left once padding is taken from the 460-high
         * pane, so it is wrapped in a ScrollPane to keep all entries reachable.
         */
        private void buildPopOverVBox() {
            double prefW = 460;
            double prefH = 460;

            anchorPane = new AnchorPane();
            anchorPane.setPrefWidth(prefW);
            anchorPane.setPrefHeight(prefH);

            VBox popOverVBox = new VBox();
            popOverVBox.setPadding(new Insets(10, 10, 10, 10));
            popOverVBox.setPrefWidth(prefW);
            popOverVBox.setPrefHeight(prefH);

            ScrollPane textFlowScrollPane = new ScrollPane();
            textFlowScrollPane.setContent(textFlow);
            popOverVBox.getChildren().add(textFlowScrollPane);

            anchorPane.getChildren().add(popOverVBox);
        }

        /**
         * Delegates to the PopOver, which places itself relative to the given node; with auto-hide
         * on, a click elsewhere closes it again.
         */
        public void show(Node owner) {
            popOver.show(owner);
        }

    }

}
