/**
 * The element type of GameStage.choiceButtons. Nothing reads an element, so it holds nothing.
 */
final class ChoiceButton {
}
