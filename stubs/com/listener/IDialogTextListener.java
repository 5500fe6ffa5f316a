// Stand-in for the publisher SDK's text dialog listener interface (com.listener.IDialogTextListener),
// which is not part of this project. The game only keeps a field of this type (DialogHolder) and
// calls none of its methods, so the stand-in declares none.
package com.listener;

public interface IDialogTextListener {
}
