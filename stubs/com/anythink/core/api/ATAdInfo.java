package com.anythink.core.api;

/** Stand-in for the information an ad callback carries (see ATSDK); the app reads none of it. */
public class ATAdInfo {
}
