package com.solralio.vim.api.common.print;

/**
 * Base class for all types of print elements.
 *
 * Concrete implementations will specify the printable
 * content contained in the element.  For example.
 * a text element contains the text to print.
 *
 */
public abstract class PrintElement {}
