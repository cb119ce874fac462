// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.internal.model;

public enum DataType {
    TextBox, TextArea, Editor, Number, Date, DateTime, List, Checklist, ColoredList, UserList, Url
}
