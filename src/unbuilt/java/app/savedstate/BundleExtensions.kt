/*
 * Thin Bundle extensions, each delegating directly to one Bundle method; asBundle returns the
 * receiver itself.
 */
package app.savedstate

import android.os.Bundle

fun Bundle.asBundle() = this

fun Bundle.putAllFrom(from: Bundle) = putAll(from)

fun Bundle.putStringList(key: String, value: List<String>) = putStringArrayList(key, value.toArrayList())

fun Bundle.putBundleValue(key: String, value: Bundle) = putBundle(key, value)

fun Bundle.removeKey(key: String) = remove(key)
