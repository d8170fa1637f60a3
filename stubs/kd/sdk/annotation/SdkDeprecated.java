// Stand-in for the host platform: the SDK's deprecation mark.
package kd.sdk.annotation;

public @interface SdkDeprecated {
}
