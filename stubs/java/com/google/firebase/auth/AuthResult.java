// Stand-in for AuthResult (Firebase Auth): the ProGuard-named result under its real name.
package com.google.firebase.auth;

public interface AuthResult extends c_2 {
}
