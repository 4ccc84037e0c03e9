/*
 * Declares no members, so implementing it adds neither constants nor methods.
 */
package com.garravik.data.model;

public interface KeyDefinitions {
}
