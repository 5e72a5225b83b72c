package net.coocent.android.xmlparser;

/**
 * Stand-in for the promotion SDK's entry of one promoted app (stubs/). No promotion server is
 * reached here, so no entry is ever made.
 */
public class GiftEntity {
}
