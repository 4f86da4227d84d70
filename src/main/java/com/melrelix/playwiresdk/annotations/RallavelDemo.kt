package com.melrelix.playwiresdk.annotations

// Annotations on property, function or class to denote that
// the execution is processed or not based on being on the demo app
@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FUNCTION, AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class RallavelDemo
