package ui;

/**
 * Sets the text of one editor to a message translated with another editor's translator.
 */
class TextSetter implements Runnable
{
    private HighlightingStyledText source;
    private final HighlightingStyledText target;
    private final String key;

    /**
     * Creates a new instance.
     * @param source the editor whose translator is used.
     * @param target the editor to set the text in.
     * @param key the key to pass to Translator.translate().
     */
    TextSetter(HighlightingStyledText source, HighlightingStyledText target, String key)
    {
        this.source = source;
        this.target = target;
        this.key    = key;
    }

    /**
     * Translates when run, with the source editor's translator, then sets the result in the target
     * editor.
     */
    public final void run()
    {
        this.target.setText(this.source.messages.translate(this.key));
    }
}
