// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException: a parse or run failure at a cursor.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message, int cursor) {
        super(message + " at position " + cursor, null, false, false);
    }
}
