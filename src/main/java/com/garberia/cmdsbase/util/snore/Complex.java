/*
 * Mutable complex number whose multiply, add and subtract each return a new instance and leave
 * both operands unchanged.
 */
package com.garberia.cmdsbase.util.snore;

public class Complex
{



	// 属性：实部和虚部
	public double real;

	public double image;



	// 无参数的构造函数

	public Complex()
	{
		real = 0.0;

		image = 0.0;
	}

	// 带两个参数的构造函数

	public Complex(double r, double i)
	{
		this.real = r;

		this.image = i;
	}



	// 带两个参数的构造函数

	public Complex(int r, int i)
	{
		this.real = Integer.valueOf(r).floatValue();

		this.image = Integer.valueOf(i).floatValue();
	}



	// 带一个参数的构造函数

	public Complex(double r)
	{
		real = r;

		image = 0.0;
	}



	// 复数的乘法
	public Complex cc(Complex c2)
	{
		// Uses (a+bi)(c+di) = (ac−bd) + (ad+bc)i, for example (1+2i)(3+4i) = −5+10i.
		Complex temp = new Complex();

		temp.real = real * c2.real - image * c2.image;

		temp.image = real * c2.image + image * c2.real;

		return temp;
	}



	// 复数的加法
	public Complex sum(Complex c2)
	{
		Complex temp = new Complex();

		temp.real = real + c2.real;

		temp.image = image + c2.image;

		return temp;
	}



	// 复数的减法
	public Complex cut(Complex c2)
	{
		Complex temp = new Complex();

		temp.real = real - c2.real;

		temp.image = image - c2.image;

		return temp;
	}

	public int getIntValue()
	{
		// This is real² + image², the squared modulus.
		double v = real * real + image * image;
		// The square root gives the modulus, rounded to the nearest int, so 3+4i gives 5.
		double m = Math.sqrt(v);
		int iValue = (int) Math.round(m);
		return iValue;
	}

}
