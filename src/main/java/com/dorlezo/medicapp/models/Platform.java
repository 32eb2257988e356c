/*
 * Asset subclass with no extra members; it is the type of Disclaimer's platform field.
 */
package com.dorlezo.medicapp.models;

public class Platform extends Asset {
}
