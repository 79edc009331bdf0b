package com.solralio.vim.api;

/**
 * Sort of static singleton; give public access to info about VIM.
 */
public class VimInfo {

    /**
     * Only static members; constructing it always fails.
     */
    private VimInfo() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * @return a string designating the Vim.  Any JAR could have multiple implementations of Vim beyond
     * the stock product and this designates the particular one.
     */
    public static String getVimType() {
        // Appears in the log banner written by VimFactory.
        return "vim-java";
    }

    /**
     * @return a string representing the VIM version.
     */
    public static String getVimVersion() {
        return "1.1.5";
    }

}
