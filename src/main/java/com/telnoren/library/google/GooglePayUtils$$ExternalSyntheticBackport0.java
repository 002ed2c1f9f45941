/*
 * Empty final class in this package with no fields or methods.
 */
package com.telnoren.library.google;

public final class GooglePayUtils$$ExternalSyntheticBackport0 {
}
