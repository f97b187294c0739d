// Small stand-in for the PendingResult class of package "common": the app only declares a field
// of this type and never uses it.
package common;

public class PendingResult {
}
