// Stand-in for the publisher's platform SDK: the callbacks it makes to the game.
package com.renlalio.login;

public interface IPlatformResult {
	void closeGame();

	void loginResult(boolean result, String userID, String token, String userName);
}
