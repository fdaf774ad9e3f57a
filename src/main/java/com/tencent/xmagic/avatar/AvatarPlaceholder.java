/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.tencent.xmagic.avatar;

class AvatarPlaceholder {}
