/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ixvafen.passwordbox.data;

class PackageDomains$AccessConstructorTag {
}
