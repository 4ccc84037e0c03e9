package com.bridania.master.social;

import java.io.Serializable;
import java.util.List;

public class InstagramCreds implements Serializable {
	public int version;
	public int index;
	public List<String> tokens;

	public InstagramCreds() {
		// version -1 marks creds never filled from the server, so any real version is newer.
		version = -1;
		index = 0;
		tokens = null;
	}

	/**
	 * Checks to make sure there is an access token and the token list isn't null.
	 */
	public boolean hasAccessTokens() {
		if(tokens != null && tokens.size() > 0)
			return true;
		
		return false;
	}

	/**
	 * Wraps back to 0 after the last token. Needs non-null tokens.
	 */
	public void incrementIndex() {
		index++;
		if(index > (tokens.size() -1))
			index = 0;
	}

	/**
	 * index must be within tokens; call hasAccessTokens first.
	 */
	public String getCurrentAccessToken() {
		return tokens.get(index);
	}
}
