/*
 * Declares a class with no fields or methods.
 */
package com.oblevel.credit.model.entity;

public class Packages {
}
