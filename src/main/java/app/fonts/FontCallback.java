package app.fonts;

/**
 * Receives the outcome of a font request.
 */
interface FontCallback {
    /**
     * With a single method, implementations can be written as lambdas.
     */
    void onTypefaceResult(TypefaceLoader.TypefaceResult result);
}
