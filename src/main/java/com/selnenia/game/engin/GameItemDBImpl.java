/*
 * Declares GameItemDBImpl as a public class with no members.
 */
package com.selnenia.game.engin;

public class GameItemDBImpl{
}
