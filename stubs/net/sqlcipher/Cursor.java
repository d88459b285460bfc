// Stand-in for SQLCipher's Cursor, because its native library does not load on a JVM.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
