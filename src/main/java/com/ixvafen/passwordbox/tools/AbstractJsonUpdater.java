package com.ixvafen.passwordbox.tools;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.Arrays;

/**
 * Fail-fast helpers for streaming Jackson parsing. A mismatch throws JsonParseException carrying
 * the parser's current location.
 */
public abstract class AbstractJsonUpdater {

    /**
     * Advances the parser to the next token, and checks if this is the token we need.
     *
     * @param jp
     *            the parser itself
     * @param token
     *            the token we need
     * @throws JsonParseException
     * @see #checkToken
     * @return the token created by the parser on the next token
     */
    public JsonToken checkNextToken(final JsonParser jp, final JsonToken token) throws IOException {
        // The token returned by nextToken is ignored because checkToken reads the same current
        // token. At end of input that token is null, so the check fails.
        jp.nextToken();
        return checkToken(jp, token);
    }

    /**
     * Advances the parser to the next token, and checks if this is among the tokens we need.
     *
     * @param jp
     *            the parser itself
     * @param tokens
     *            a list of the tokens we might get
     * @throws JsonParseException
     * @see #checkToken
     * @return the token created by the parser on the next token
     */
    public JsonToken checkNextToken(final JsonParser jp, final JsonToken... tokens) throws IOException {
        // A call with exactly one token binds to the single-token overload, not to this varargs
        // one.
        jp.nextToken();
        return checkToken(jp, tokens);
    }

    /**
     * Retrieves the current token of the parser and checks it's trully the token we needed
     *
     * @param jp
     *            the parser itself
     * @param token
     *            the token we need
     * @throws JsonParseException
     * @return the token created by the parser
     */
    protected JsonToken checkToken(final JsonParser jp, final JsonToken token) throws JsonParseException {
        final JsonToken jsonToken = jp.getCurrentToken();
        if (jsonToken != token) {
            // The message names both the expected token and the actual one, e.g. "Expected
            // START_OBJECT , but got : null".
            throw new JsonParseException("Expected " + token + " , but got : " + jsonToken, jp.getCurrentLocation());
        }
        return jsonToken;
    }

    /**
     * Retrieves the current token of the parser and checks it's trully one of the tokens we needed
     *
     * @param jp
     *            the parser itself
     * @param tokens
     *            a list of the tokens we might get
     * @throws JsonParseException
     * @return the token created by the parser
     */
    protected JsonToken checkToken(final JsonParser jp, final JsonToken... tokens) throws JsonParseException {
        // An empty tokens array always throws, since nothing can match.
        boolean found = false;
        final JsonToken jsonToken = jp.getCurrentToken();
        for (final JsonToken token : tokens) {
            if (jsonToken == token) {
                found = true;
                break;
            }
        }
        if (!found) {
            throw new JsonParseException("Expected " + Arrays.toString(tokens) + " , but got : " + jsonToken, jp.getCurrentLocation());
        }
        return jsonToken;
    }
}
