// Stand-in for NeoForge 21.1: which side the game runs as.
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
