// Stand-in for the host platform: a form's view, as far as this library reads it.
package kd.bos.form;

public interface IFormView {
    FormShowParameter getFormShowParameter();
}
