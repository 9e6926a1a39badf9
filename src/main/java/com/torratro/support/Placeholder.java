/*
 * Declares no members and serves only as a type.
 */
package com.torratro.support;

public interface Placeholder {
}
