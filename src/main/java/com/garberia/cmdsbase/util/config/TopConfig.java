package com.garberia.cmdsbase.util.config;

/**
 * Base of the forum configuration.
 */
public class TopConfig {
}
