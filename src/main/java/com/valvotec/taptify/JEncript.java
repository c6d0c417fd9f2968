package com.valvotec.taptify;

/**
 * Keeps the best score unreadable in the preferences by shifting each character. A fresh
 * install reads "A", which decrypts to "0".
 */
public class JEncript
{
	private static final int DESPLAZAMIENTO = 'A' - '0';

	public String encrypt(String texto)
	{
		return desplazar(texto, DESPLAZAMIENTO);
	}
	public String decrypt(String texto)
	{
		return desplazar(texto, -DESPLAZAMIENTO);
	}
	private String desplazar(String texto, int n)
	{
		char[] letras = texto.toCharArray();
		for (int i = 0; i < letras.length; i++)
			letras[i] += n;
		return new String(letras);
	}
}
