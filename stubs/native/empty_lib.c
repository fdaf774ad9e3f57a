// Stand-in for the native v8jni and pag libraries: exports nothing; the project only loads them from a folder.
