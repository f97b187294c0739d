// Small stand-in for SmartTable of the com.bin.david.form table library: the app only declares a
// field of this type and never uses it.
package com.bin.david.form.core;

public class SmartTable {
}
