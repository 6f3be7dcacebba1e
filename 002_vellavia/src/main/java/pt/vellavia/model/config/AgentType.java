/*
 * Fixed set of three agent kinds: desktop, Android and iOS.
 */
package pt.vellavia.model.config;

public enum AgentType {
    DESKTOP, ANDROID, IOS
}
